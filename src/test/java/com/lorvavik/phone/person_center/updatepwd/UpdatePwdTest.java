/*
 * Logs in with a password the server treats as weak and expects UpdatePwdActivity with no token
 * stored. It sets a new password and expects a signed-in uid and the main action. Then the old
 * password gets the error toast and the new one signs in. The click helper, shared by the other
 * person_center tests, idles the main looper one second before each tap; login builds a fresh
 * LoginAccountActivity per call.
 */
package com.lorvavik.phone.person_center.updatepwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvavik.phone.commons.account.AccountManger;
import com.lorvavik.phone.person_center.R;
import com.lorvavik.phone.person_center.loginaccount.LoginAccountActivity;
import com.lorvavik.phone.person_center.view.input.TextField2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.Backend;

/** A weak password after login opens change password; the new password then logs in, the old one is refused. */
@RunWith(RobolectricTestRunner.class)
public class UpdatePwdTest {

    /**
     * Idling a second moves uptime past the early stretch in which views take no tap, and runs
     * tasks already posted.
     */
    public static void click(View v) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.performClick();
    }

    /**
     * Each call builds a new login screen, so the returned activity is the one to watch for
     * started intents.
     */
    public static LoginAccountActivity login(String account, String pwd) {
        LoginAccountActivity a = Robolectric.buildActivity(LoginAccountActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_account)).setText(account);
        ((EditText) a.findViewById(R.id.et_pwd)).setText(pwd);
        click(a.findViewById(R.id.btn_login));
        return a;
    }

    /**
     * Reads the text from the custom toast layout's toastContent view; null when no toast has been
     * shown.
     */
    private static String toast() {
        return ShadowToast.getLatestToast() == null ? null : ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(com.lorvavik.teacher.phone.widgets.library.R.id.toastContent)).getText().toString();
    }

    @Test
    public void weakPasswordOpensChangePasswordAndOnlyTheNewOneLogsInAfter() throws Exception {
        Backend.use();
        LoginAccountActivity login = login("teacher02", "123456");
        Backend.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent open = shadowOf(login).getNextStartedActivity();
        assertEquals(UpdatePwdActivity.class.getName(), open.getComponent().getClassName());
        // A weak password must not store a token; the account is signed in only after the change.
        assertNull(AccountManger.Companion.getToken());

        UpdatePwdActivity update = Robolectric.buildActivity(UpdatePwdActivity.class, open).setup().get();
        ((TextField2) update.findViewById(R.id.tf_pwd)).getInput().setText("Newpass123");
        click(update.findViewById(R.id.btn_complete));
        Backend.await(() -> AccountManger.Companion.getToken() != null);
        // The change signs in teacher02, whose uid is 10002.
        assertEquals("10002", AccountManger.Companion.getUid());
        // Success starts the main screen by its action, not by class.
        assertEquals("com.lorvavik.phone.teacher.main", shadowOf(update).getNextStartedActivity().getAction());

        // Clearing the account makes the next logins start signed out.
        AccountManger.Companion.clearAccountInfo();
        login("teacher02", "123456");
        // The screen of this login is not kept; only its toast is watched.
        Backend.await(() -> "账号或密码错误".equals(toast()));
        assertEquals("账号或密码错误", toast());
        LoginAccountActivity again = login("teacher02", "Newpass123");
        Backend.await(() -> AccountManger.Companion.getToken() != null);
        assertEquals("com.lorvavik.phone.teacher.main", shadowOf(again).getNextStartedActivity().getAction());
    }
}
