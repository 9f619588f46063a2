/*
 * Walks the forgot-password flow from the login screen's link. The phone gets a "forget" SMS code,
 * and the checked code opens ResetPwdActivity carrying the phone. The new password is saved on the
 * server and leads back to the login screen. Logging in with it then reaches the main action.
 */
package com.lorvavik.phone.person_center.forgetpwd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lorvavik.phone.commons.account.AccountManger;
import com.lorvavik.phone.person_center.R;
import com.lorvavik.phone.person_center.loginaccount.LoginAccountActivity;
import com.lorvavik.phone.person_center.loginphone.LoginPhoneTest;
import com.lorvavik.phone.person_center.resetpwd.ResetPwdActivity;
import com.lorvavik.phone.person_center.updatepwd.UpdatePwdTest;
import com.lorvavik.phone.person_center.view.input.TextField1;
import com.lorvavik.phone.person_center.view.input.TextField2;
import com.lorvavik.phone.person_center.view.input.TextFieldVerifyCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.Backend;
import server.StubServer;

/** Forgot password -> reset password, from the login screen's link; the reset password then logs in. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPwdTest {

    @Test
    public void codeCheckedPhoneResetsPasswordThatThenLogsIn() throws Exception {
        StubServer server = Backend.use();
        LoginAccountActivity login = Robolectric.buildActivity(LoginAccountActivity.class).setup().get();
        // UpdatePwdTest.click advances the clock first so the debounced link accepts the tap.
        UpdatePwdTest.click(login.findViewById(R.id.tv_forget_pwd));
        // Consumes the login screen's started intent and builds the forgot-password screen from
        // it.
        ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        ((TextField1) forget.findViewById(R.id.tf_phone)).getInput().setText("13800000001");
        TextFieldVerifyCode code = forget.findViewById(R.id.tfv_code);
        code.getRightText().performClick();
        Backend.await(() -> LoginPhoneTest.sentCode(server, "13800000001", "forget") != null);
        code.getInput().setText(LoginPhoneTest.sentCode(server, "13800000001", "forget"));
        UpdatePwdTest.click(forget.findViewById(R.id.btn_next));
        Backend.await(() -> shadowOf(forget).peekNextStartedActivity() != null);
        Intent open = shadowOf(forget).getNextStartedActivity();
        // The phone reaches the reset screen as the "phone" extra.
        assertEquals("13800000001", open.getStringExtra("phone"));

        ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class, open).setup().get();
        ((TextField2) reset.findViewById(R.id.tf_pwd)).getInput().setText("Reset2026ab");
        UpdatePwdTest.click(reset.findViewById(R.id.btn_complete));
        Backend.await(() -> shadowOf(reset).peekNextStartedActivity() != null);
        assertEquals(LoginAccountActivity.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());
        // Reads the password straight from teacher01's server record, the account that owns this
        // phone, to prove the reset reached the server.
        assertEquals("Reset2026ab", StubServer.s(server.accountByName("teacher01"), "password"));

        // A fresh login with the new password checks that the server accepts it.
        LoginAccountActivity again = UpdatePwdTest.login("teacher01", "Reset2026ab");
        Backend.await(() -> AccountManger.Companion.getToken() != null);
        assertEquals("com.lorvavik.phone.teacher.main", shadowOf(again).getNextStartedActivity().getAction());
    }
}
