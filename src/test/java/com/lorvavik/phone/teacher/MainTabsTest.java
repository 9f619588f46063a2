package com.lorvavik.phone.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.lorvavik.phone.commons.net.HttpClient;
import com.lorvavik.phone.person_center.loginaccount.LoginAccountActivity;
import com.lorvavik.phone.person_center.myself.MineFragment;
import com.lorvavik.prepare.recommend.ObserveTabFragment;
import com.lorvavik.teacher.phone.widgets.library.tab.TabLinearLayout;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import server.Backend;
import server.StubServer;

/** The bottom bar switches tabs keeping each tab's fragment, tabs 0-2 ask for login without a token (once), Mine doesn't, back twice exits. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    private static Fragment shown(MainActivity main, Class<?> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        return null;
    }

    /** Runs the main looper until every request has its answer and that answer has been handled. */
    private static void quiet() throws InterruptedException {
        okhttp3.Dispatcher calls = HttpClient.INSTANCE.getClient().dispatcher();
        shadowOf(Looper.getMainLooper()).idle();
        // A call counts as running until its callback has posted the answer (and any logout) here.
        Backend.await(() -> calls.queuedCallsCount() + calls.runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tabsKeepTheirStateAskForLoginWithoutTokenAndBackTwiceExits() throws InterruptedException {
        StubServer server = Backend.use();
        MainActivity signedOut = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent login = shadowOf(signedOut).getNextStartedActivity();
        assertEquals(LoginAccountActivity.class.getName(), login.getComponent().getClassName());
        // Login takes the place of the screens that need no login, main among them.
        assertTrue(signedOut.isFinishing());
        // Signed out, Mine shows 登录 and starts no login; 魔镜 starts it once, and the server's
        // answers to the tabs' token-less requests add no second one.
        TabLinearLayout signedOutTabs = signedOut.findViewById(R.id.tabLayout);
        signedOutTabs.getChildAt(3).performClick();
        quiet();
        assertNull(shadowOf(signedOut).getNextStartedActivity());
        assertEquals(signedOut.getString(com.lorvavik.phone.person_center.R.string.person_center_login),
                ((TextView) signedOut.findViewById(com.lorvavik.phone.person_center.R.id.userNameView)).getText().toString());
        signedOutTabs.getChildAt(1).performClick();
        quiet();
        assertEquals(LoginAccountActivity.class.getName(), shadowOf(signedOut).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(signedOut).getNextStartedActivity());

        Backend.signIn(server);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(main).getNextStartedActivity());
        Fragment observe = shown(main, ObserveTabFragment.class);
        TabLinearLayout tabs = main.findViewById(R.id.tabLayout);
        tabs.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main, MineFragment.class).isVisible());
        assertTrue(observe.isHidden());

        tabs.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(observe, shown(main, ObserveTabFragment.class));
        assertFalse(observe.isHidden());
        assertTrue(shown(main, MineFragment.class).isHidden());
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottomShadow).getVisibility());

        // The clock reads as a device's long after start, not the few milliseconds a test begins at.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        main.onBackPressed();
        assertEquals(main.getString(R.string.click_exit), ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(com.lorvavik.teacher.phone.widgets.library.R.id.toastContent)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(main.isFinishing());
    }
}
