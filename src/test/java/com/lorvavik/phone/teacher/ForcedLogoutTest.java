/*
 * Plants a signed-in account whose token the stub server rejects, fires one request, then pumps
 * the main looper until the token disappears. The logout is judged by three effects: the stored
 * token is null, the next started activity is login, and the latest toast shows the token-invalid
 * string.
 */
package com.lorvavik.phone.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import com.lorvavik.phone.commons.account.AccountManger;
import com.lorvavik.phone.commons.bean.AccountBean;
import com.lorvavik.phone.person_center.loginaccount.LoginAccountActivity;
import com.lorvavik.phone.person_center.permission.PermissionPresenter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import server.Backend;

/** A 310007 answer to any request logs the user out and opens login (TokenInterceptor -> TeacherApplication.logout). */
@RunWith(RobolectricTestRunner.class)
public class ForcedLogoutTest {
    @Test
    public void aTokenTheServerRefusesLogsOutAndOpensLogin() throws InterruptedException {
        TeacherApplication app = (TeacherApplication) RuntimeEnvironment.getApplication();
        // Sets up the stub backend before any request is made.
        Backend.use();
        AccountBean account = new AccountBean();
        account.uId = "10001";
        account.token = "token-the-server-never-issued";
        AccountManger.Companion.setAccountInfo(account);

        // Any request would do; this call only carries the token to the server.
        new PermissionPresenter().loadPermission(this);
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 seconds, sleeping 20 ms and draining the main looper each round,
        // because the answer and the logout it triggers are handled there. On timeout the
        // assertion below fails.
        while (AccountManger.Companion.getToken() != null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertNull(AccountManger.Companion.getToken());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginAccountActivity.class.getName(), next.getComponent().getClassName());
        // The toast has its own view, so its text is read from toastContent.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(com.lorvavik.teacher.phone.widgets.library.R.id.toastContent);
        assertEquals(app.getString(R.string.token_invalid_by_login), toast.getText().toString());
    }
}
