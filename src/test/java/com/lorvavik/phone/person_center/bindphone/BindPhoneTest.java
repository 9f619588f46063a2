/*
 * Logging in as teacher03, a seeded account with no phone, must start BindPhoneActivity instead of
 * the main screen. Binding with the SMS code the server recorded must then save the phone on both
 * the server's account record and the locally stored account info. Login, the debounced click and
 * the sent-code lookup come from UpdatePwdTest and LoginPhoneTest.
 */
package com.lorvavik.phone.person_center.bindphone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lorvavik.phone.commons.account.AccountManger;
import com.lorvavik.phone.person_center.R;
import com.lorvavik.phone.person_center.loginaccount.LoginAccountActivity;
import com.lorvavik.phone.person_center.loginphone.LoginPhoneTest;
import com.lorvavik.phone.person_center.updatepwd.UpdatePwdTest;
import com.lorvavik.phone.person_center.view.input.TextField1;
import com.lorvavik.phone.person_center.view.input.TextFieldVerifyCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.Backend;
import server.StubServer;

/** An account with no phone inside the bind interval opens bind phone after login; binding stores the phone. */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneTest {

    @Test
    public void accountWithoutPhoneBindsOneWithTheSentCode() throws Exception {
        // Backend.use supplies the server that this test later reads codes and accounts from.
        StubServer server = Backend.use();
        LoginAccountActivity login = UpdatePwdTest.login("teacher03", "Teach@2025");
        // peek waits without consuming the intent, so the following getNextStartedActivity still
        // returns it.
        Backend.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent open = shadowOf(login).getNextStartedActivity();
        assertEquals(BindPhoneActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("10003", AccountManger.Companion.getUid());

        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, open).setup().get();
        ((TextField1) bind.findViewById(R.id.tf_phone)).getInput().setText("13800000003");
        TextFieldVerifyCode code = bind.findViewById(R.id.tfv_code);
        // Tapping the right text asks the server to send a code for the "bind" use. The code is
        // then read back from the server's smsCodes records, not predicted.
        code.getRightText().performClick();
        Backend.await(() -> LoginPhoneTest.sentCode(server, "13800000003", "bind") != null);
        code.getInput().setText(LoginPhoneTest.sentCode(server, "13800000003", "bind"));
        UpdatePwdTest.click(bind.findViewById(R.id.btn_bind));
        Backend.await(() -> shadowOf(bind).peekNextStartedActivity() != null);
        assertEquals("com.lorvavik.phone.teacher.main", shadowOf(bind).getNextStartedActivity().getAction());
        // The server's record and the local cache must agree on the new phone.
        assertEquals("13800000003", StubServer.s(server.accountByName("teacher03"), "phone"));
        assertEquals("13800000003", AccountManger.Companion.useInfoOf().phone);
    }
}
