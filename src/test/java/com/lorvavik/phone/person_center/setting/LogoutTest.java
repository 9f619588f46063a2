/*
 * Stores an account with a freshly issued token, opens settings from MineFragment hosted in a bare
 * activity, taps sign-out and confirms the alert. It then expects the client token cleared, the
 * token gone from the server's tokens map and LoginAccountActivity started from settings.
 */
package com.lorvavik.phone.person_center.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.lorvavik.phone.commons.account.AccountManger;
import com.lorvavik.phone.commons.bean.AccountBean;
import com.lorvavik.phone.person_center.R;
import com.lorvavik.phone.person_center.loginaccount.LoginAccountActivity;
import com.lorvavik.phone.person_center.myself.MineFragment;
import com.lorvavik.phone.person_center.updatepwd.UpdatePwdTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.Backend;
import server.StubServer;

/** Logout from the Mine tab's settings: the token stops being valid, the account is cleared and login opens. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Test
    public void signOutClearsAccountAndOpensLogin() throws Exception {
        StubServer server = Backend.use();
        JsonObject a = server.accountByName("teacher01");
        String token = server.issueToken(a);
        // The stored AccountBean comes from the server's own JSON for this account and token, so
        // client and server share the token before logout.
        AccountManger.Companion.setAccountInfo(server.gson.fromJson(server.accountBean(a, token), AccountBean.class));

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow adds MineFragment at once, so its views can be found on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, MineFragment.Companion.newInstance()).commitNow();
        UpdatePwdTest.click(host.findViewById(R.id.settingLayout));
        Intent open = shadowOf(host).getNextStartedActivity();
        TeacherSettingActivity setting = Robolectric.buildActivity(TeacherSettingActivity.class, open).setup().get();
        // Sign-out opens a confirmation AlertDialog; its positive button carries out the logout.
        UpdatePwdTest.click(setting.findViewById(R.id.signUpButton));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Logout finishes asynchronously, so the test waits on the client token clearing before
        // checking the server.
        Backend.await(() -> AccountManger.Companion.getToken() == null);
        assertNull(AccountManger.Companion.getToken());
        // Removal from tokens shows the server was told, not only the client.
        assertFalse(server.tokens.containsKey(token));
        assertEquals(LoginAccountActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
    }
}
