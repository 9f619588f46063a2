package com.lorvavik.phone.person_center.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.google.gson.JsonObject;
import com.lorvavik.phone.commons.account.AccountManger;
import com.lorvavik.phone.commons.bean.AccountBean;
import com.lorvavik.phone.person_center.R;
import com.lorvavik.phone.person_center.myself.MineFragment;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import server.Backend;
import server.StubServer;

/** The profile, opened from the Mine tab, shows the teacher from A/user/info. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Test
    public void profileFromTheMineTabShowsTheTeacherFromTheServer() throws Exception {
        StubServer server = Backend.use();
        JsonObject a = server.accountByName("teacher01");
        // The stored account is older than the server's: the screen redraws from A/user/info.
        AccountBean stored = server.gson.fromJson(server.accountBean(a, server.issueToken(a)), AccountBean.class);
        stored.name = "旧名字";
        AccountManger.Companion.setAccountInfo(stored);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, MineFragment.Companion.newInstance()).commitNow();
        // The Mine tab's entries take no tap in the first half second of uptime.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        host.findViewById(R.id.userInfoContainer).performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(MineUserInfoActivity.class.getName(), open.getComponent().getClassName());
        MineUserInfoActivity profile = Robolectric.buildActivity(MineUserInfoActivity.class, open).setup().get();
        TextView name = profile.findViewById(R.id.tvUserName);
        Backend.await(() -> "王晓明".equals(name.getText().toString()));
        assertEquals("王晓明", name.getText().toString());
        assertEquals(StubServer.s(a, "orgName"), ((TextView) profile.findViewById(R.id.tvUserSchool)).getText().toString());
        assertEquals(StubServer.s(a, "uId"), ((TextView) profile.findViewById(R.id.tvUserCount)).getText().toString());
        // roleType 1 hides only the grade and subject rows: the rest of the profile still shows.
        assertTrue(name.isShown());
        assertFalse(profile.findViewById(R.id.tvUserGrade).isShown());
    }
}
