/*
 * Opens MagicMirrorPackageDetailActivity for resId "0", which the server has no package for, and
 * clicks select-all before any list has loaded; the expected toast is the lesson_resource_loading
 * string. The account is built by hand: uId 10001 plus a token the StubServer issues for
 * teacher01. It is stored through AccountManger before the activity is built, so the screen's
 * requests carry it.
 */
package com.lorvavik.prepare.magicmirror.detail;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvavik.phone.commons.account.AccountManger;
import com.lorvavik.phone.commons.bean.AccountBean;
import com.lorvavik.prepare.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Backend;
import server.StubServer;

/** The magic mirror's package detail opens; select-all with no list loaded (an unknown package) says it is loading. */
@RunWith(RobolectricTestRunner.class)
public class MagicMirrorPackageDetailTest {

    @Test
    public void selectAllBeforeTheListLoadsSaysLoading() {
        StubServer server = Backend.use();
        AccountBean account = new AccountBean();
        account.uId = "10001";
        // Taking the token from the server itself means its requests are accepted as teacher01's.
        account.token = server.issueToken(server.accountByName("teacher01"));
        AccountManger.Companion.setAccountInfo(account);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MagicMirrorPackageDetailActivity.class)
                .putExtra("resId", "0").putExtra("name", "课程包");
        AppCompatActivity detail = Robolectric.buildActivity(MagicMirrorPackageDetailActivity.class, intent).setup().get();
        detail.findViewById(R.id.rlAll).performClick();
        // The toast text sits in the widgets library's toastContent view inside the toast's custom
        // view.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(com.lorvavik.teacher.phone.widgets.library.R.id.toastContent);
        assertEquals(detail.getString(R.string.lesson_resource_loading), toast.getText().toString());
    }
}
