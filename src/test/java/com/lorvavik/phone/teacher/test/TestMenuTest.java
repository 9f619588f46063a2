/*
 * Signs in against the stub server, opens the menu from main's Test button, and clicks every list
 * entry in order. Each started screen is matched against the samples array. It then builds three
 * samples on their own: the status screen from the last entry's intent, the network sample whose
 * request fills a text view with the server's user name, and the permissions sample with the
 * camera already granted.
 */
package com.lorvavik.phone.teacher.test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import com.lorvavik.phone.person_center.loginaccount.LoginAccountActivity;
import com.lorvavik.phone.person_center.setting.TeacherSettingActivity;
import com.lorvavik.phone.person_center.submitreport.view.AnswerCardStatusActivity;
import com.lorvavik.phone.person_center.submitreport.view.SubmitReportActivity;
import com.lorvavik.phone.teacher.MainActivity;
import com.lorvavik.phone.teacher.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import server.Backend;
import server.StubServer;

/** Main's Test button opens the test menu; each entry opens its sample, and the samples do what they show. */
@RunWith(RobolectricTestRunner.class)
public class TestMenuTest {

    /**
     * Searches depth-first for a Button whose text equals text, trying children in order and
     * returning the first match. It returns null when nothing matches, which makes a later
     * performClick throw.
     */
    private static Button button(View root, String text) {
        if (root instanceof Button && text.equals(((Button) root).getText().toString())) return (Button) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button b = button(((ViewGroup) root).getChildAt(i), text);
                if (b != null) return b;
            }
        }
        return null;
    }

    @Test
    public void eachEntryOpensItsSampleAndTheSamplesWork() throws Exception {
        StubServer server = Backend.use();
        Backend.signIn(server);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // buttonLayout is the Test button; clicking it starts the menu.
        main.findViewById(R.id.buttonLayout).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(TestSampleActivity.class.getName(), open.getComponent().getClassName());
        // Builds the menu from the same intent that main started.
        TestSampleActivity menu = Robolectric.buildActivity(TestSampleActivity.class, open).setup().get();

        // The order must follow the menu list: entry i is expected to start samples[i].
        Class<?>[] samples = {NetSampleActivity.class, TitleBarSampleActivity.class, PermissionsSampleActivity.class,
                PublishTaskSampleActivity.class, TeacherSettingActivity.class, LoginAccountActivity.class,
                FrameSampleActivity.class, ErrorViewActivity.class, SubmitReportActivity.class, AnswerCardStatusActivity.class};
        ListView list = menu.findViewById(R.id.listView);
        Intent started = null;
        for (int i = 0; i < samples.length; i++) {
            // Each click passes a fresh view from the adapter, with both position and id set to i.
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            // Reading the started intent removes it, so each round sees only its own entry's
            // screen.
            started = shadowOf(menu).getNextStartedActivity();
            // The report entry starts its screen by its manifest action.
            String screen = started.getComponent() != null ? started.getComponent().getClassName()
                    : menu.getPackageManager().resolveActivity(started, 0).activityInfo.name;
            assertEquals(samples[i].getName(), screen);
        }
        // The last entry's sample arguments open the status screen on its second page.
        AnswerCardStatusActivity status = Robolectric.buildActivity(AnswerCardStatusActivity.class, started).setup().get();
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) status.findViewById(com.lorvavik.phone.person_center.R.id.answerCardViewPager)).getCurrentItem());

        NetSampleActivity net = Robolectric.buildActivity(NetSampleActivity.class).setup().get();
        View netRoot = net.findViewById(android.R.id.content);
        button(netRoot, "请求用户信息").performClick();
        // The result view is the second child of the content root's first child, so this line
        // depends on the sample's layout order.
        TextView result = (TextView) ((ViewGroup) ((ViewGroup) netRoot).getChildAt(0)).getChildAt(1);
        // The answer arrives later, so the test waits for the stub's user name to appear.
        Backend.await(() -> "王晓明".equals(result.getText().toString()));
        assertEquals("王晓明", result.getText().toString());

        // The camera permission is granted beforehand, so the request succeeds at once and shows
        // its success toast.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PermissionsSampleActivity permissions = Robolectric.buildActivity(PermissionsSampleActivity.class).setup().get();
        button(permissions.findViewById(android.R.id.content), "相机权限").performClick();
        assertEquals("相机权限已获取", ShadowToast.getTextOfLatestToast());
    }
}
