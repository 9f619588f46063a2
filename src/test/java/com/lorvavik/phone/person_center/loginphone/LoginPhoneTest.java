/*
 * Covers SMS-code login reached from the account login screen. sentCode reads back the code the
 * server stored for a phone and use. toast reads the text of the custom toast layout. The private
 * login helper fills the phone and code, ticks the agreement box and taps login. The single test
 * runs four logins in order on one activity: a wrong code, a right code for an active account,
 * then right codes for two phones whose registrations are under review or refused, each of which
 * opens its review page.
 */
package com.lorvavik.phone.person_center.loginphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorvavik.phone.commons.account.AccountManger;
import com.lorvavik.phone.person_center.R;
import com.lorvavik.phone.person_center.loginaccount.LoginAccountActivity;
import com.lorvavik.phone.person_center.register.examine.RegisterFailedPage;
import com.lorvavik.phone.person_center.register.examine.RegisterUnderReviewPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Backend;
import server.StubServer;

/** SMS login, reached from the login screen's link, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginPhoneTest {

    /** The code the stand-in server "sent" to a phone for a use. */
    public static String sentCode(StubServer server, String phone, String use) {
        // Returns the code of the first record matching both phone and use. It returns null while
        // none exists, which callers poll on.
        for (JsonElement e : server.list("smsCodes")) {
            JsonObject c = e.getAsJsonObject();
            if (phone.equals(StubServer.s(c, "phone")) && use.equals(StubServer.s(c, "use"))) return StubServer.s(c, "code");
        }
        return null;
    }

    private static String toast() {
        // Returns null until any toast has shown, so await predicates can call it early.
        if (ShadowToast.getLatestToast() == null) return null;
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(com.lorvavik.teacher.phone.widgets.library.R.id.toastContent)).getText().toString();
    }

    /** Types a phone, asks for a code, types code and logs in; returns the code the server sent. */
    private static String login(StubServer server, LoginPhoneActivity a, String phone, boolean rightCode) throws Exception {
        ((EditText) a.findViewById(R.id.et_account_number)).setText(phone);
        a.findViewById(R.id.tv_get_verify).performClick();
        // A non-empty trace number marks the send-code reply as handled, so the code is on the
        // server by the next line.
        Backend.await(() -> !a.getTraceNum().isEmpty());
        // For a wrong code, one is added and the result wraps within four digits, so it always
        // differs from the sent code: 0420 becomes 0421, and 9999 becomes 0000.
        String code = sentCode(server, phone, "login");
        ((EditText) a.findViewById(R.id.et_get_verify)).setText(rightCode ? code : String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        ((CheckBox) a.findViewById(R.id.checkbox_agree)).setChecked(true);
        a.findViewById(R.id.btn_login).performClick();
        return code;
    }

    @Test
    public void codeLoginSignsInWrongCodeShowsMessageAndReviewStatesOpenTheirPages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = Backend.use();
        LoginAccountActivity account = Robolectric.buildActivity(LoginAccountActivity.class).setup().get();
        // Advances the clock a second so the login screen accepts the tap on its phone-login link.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        account.findViewById(R.id.tv_login_phone).performClick();
        Intent open = shadowOf(account).getNextStartedActivity();
        LoginPhoneActivity a = Robolectric.buildActivity(LoginPhoneActivity.class, open).setup().get();

        login(server, a, "13800000001", false);
        Backend.await(() -> "验证码错误".equals(toast()));
        assertEquals("验证码错误", toast());
        // A rejected code stores no token.
        assertNull(AccountManger.Companion.getToken());

        login(server, a, "13800000001", true);
        Backend.await(() -> AccountManger.Companion.getToken() != null);
        assertEquals("10001", AccountManger.Companion.getUid());
        assertEquals("com.lorvavik.phone.teacher.main", shadowOf(a).getNextStartedActivity().getAction());

        login(server, a, "13800000004", true);
        // The review pages are started through the application, so the test reads them from the
        // application's shadow, not the activity's.
        Backend.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(RegisterUnderReviewPage.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        login(server, a, "13800000005", true);
        Backend.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent failed = shadowOf(app).getNextStartedActivity();
        assertEquals(RegisterFailedPage.class.getName(), failed.getComponent().getClassName());
        // The refused page receives the phone as an extra.
        assertEquals("13800000005", failed.getStringExtra("phone"));
    }
}
