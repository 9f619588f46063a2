/*
 * Hosts MineFragment for teacher01 stored without a role and checks two stages. Right after the
 * synchronous commit, the role view shows the generic teacher string. After the server's replies
 * it shows the server's role name, the server's user name and a visible red dot for students
 * awaiting review. setUp matches ClassInviteTest's: a plain HttpClient client, the shared server,
 * and an account bean with a valid token and no role.
 */
package com.lorvavik.phone.person_center.myself;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.lorvavik.phone.commons.account.AccountManger;
import com.lorvavik.phone.commons.bean.AccountBean;
import com.lorvavik.phone.commons.net.HttpClient;
import com.lorvavik.phone.person_center.R;
import com.lorvavik.phone.person_center.setting.MineClassActivity;
import com.lorvavik.phone.person_center.utils.ShareManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.WeakReference;

import okhttp3.OkHttpClient;

import pulltorefresh.recycleview.PullToRefreshRecycleView;
import server.Backend;
import server.StubServer;

/** Mine tab against the stand-in server. One test per class: the cache keeps its table memo across tests. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {
    private Application app;
    private StubServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        HttpClient.INSTANCE.setClient(new OkHttpClient());
        server = Backend.use();
        // A signed-in teacher whose stored account has no role yet: A/user/info brings it.
        JsonObject a = server.accountByName("teacher01");
        // The issued token makes the user-info request succeed, so the role and name come from the
        // server.
        JsonObject bean = server.accountBean(a, server.issueToken(a));
        bean.remove("role");
        AccountManger.Companion.setAccountInfo(server.gson.fromJson(bean, AccountBean.class));
    }


    @Test
    public void mineTabShowsTeacherRoleFromServerAndRedDotForPendingStudents() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment at once, so the pre-reply role text can be checked
        // before any server reply is handled.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, MineFragment.Companion.newInstance()).commitNow();
        TextView role = host.findViewById(R.id.userContentDetails);
        // Before any reply arrives, the role view shows the occupation_teacher string.
        assertEquals(host.getString(R.string.occupation_teacher), role.getText().toString());
        // The role text and the red dot come from separate server replies, so the wait covers both
        // before the asserts run.
        Backend.await(() -> "任课老师".equals(role.getText().toString()) && host.findViewById(R.id.my_student_red).getVisibility() == View.VISIBLE);
        assertEquals("王晓明", ((TextView) host.findViewById(R.id.userNameView)).getText().toString());
        assertEquals("任课老师", role.getText().toString());
        assertEquals(View.VISIBLE, host.findViewById(R.id.my_student_red).getVisibility());
    }
}
