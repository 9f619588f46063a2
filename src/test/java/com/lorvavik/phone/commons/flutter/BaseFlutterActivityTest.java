/*
 * Drives Flutter pages through their method channels. call() invokes a method by name with an
 * Answer that records the reply. The tests then check what the page returned, the activity result
 * it set, the activity it started, and that an unknown method comes back not implemented. The
 * first test covers the selection page's round trip from its f_ext extra to its result intent. The
 * second follows a launch from the group page to the detail page and then calls the detail page.
 */
package com.lorvavik.phone.commons.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.lorvavik.phone.person_center.minestudent.FlutterMineStudentsGroupActivity;
import com.lorvavik.phone.person_center.minestudent.FlutterMineStudentsGroupDetailActivity;
import com.lorvavik.prepare.catalog.beans.UItem;
import com.lorvavik.prepare.catalog.view.FlutterUSelectListActivity;
import com.lorvavik.prepare.catalog.view.FlutterUSelectListPageExtra;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseFlutterActivityTest {

    /** Records the one answer a call gets. */
    public static class Answer implements MethodChannel.Result {
        /**
         * Holds the success result, or the error message after an error, so value alone does not
         * tell the two apart.
         */
        public Object value;
        /**
         * Only notImplemented() sets this; it stays false after success or error.
         */
        boolean notImplemented;
        public void success(Object result) { value = result; }
        public void error(String code, String message, Object details) { value = message; }
        public void notImplemented() { notImplemented = true; }
    }

    /**
     * Tests read the Answer as soon as this returns, so they depend on the page replying before
     * invokeMethod returns; a later reply would leave value null.
     */
    public static Answer call(BaseFlutterActivity page, String method, Object args) {
        Answer answer = new Answer();
        page.getMethodChannel().invokeMethod(method, args, answer);
        return answer;
    }

    @Test
    public void selectListPageAnswersItsDictParmAndReturnsTheSelection() {
        UItem item = new UItem();
        item.targetId = 7;
        item.targetName = "七年级1班";
        // The page reads its starting UItem from the f_ext extra.
        Intent start = new Intent().putExtra("f_ext", new FlutterUSelectListPageExtra(item));
        FlutterUSelectListActivity page = Robolectric.buildActivity(FlutterUSelectListActivity.class, start).setup().get();

        Map<?, ?> dict = (Map<?, ?>) call(page, "getDictParm", null).value;
        // Only checks that the class name appears in the text form of uRecord, not the value's
        // structure.
        assertTrue(dict.get("uRecord").toString().contains("七年级1班"));

        Map<String, Object> picked = new HashMap<>();
        picked.put("targetId", 9);
        picked.put("targetName", "八年级2班");
        // A plain map with targetId 9 and a new name goes in. The page is expected to set
        // RESULT_OK with a UItem under "data" that carries that name.
        call(page, "updateSelectedU", picked);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("八年级2班", ((UItem) shadowOf(page).getResultIntent().getSerializableExtra("data")).targetName);
    }

    @Test
    public void pageOpensTheRouteItNamesAnswersGlobalCallsAndLeavesUnknownOnesUnanswered() {
        FlutterMineStudentsGroupActivity group = Robolectric.buildActivity(FlutterMineStudentsGroupActivity.class,
                new Intent().putExtra("f_ext", new OKFlutterPageExtra("mystudent_group"))).setup().get();

        Map<String, Object> args = new HashMap<>();
        args.put("pageUrl", "mystudent_groupdetail");
        args.put("groupId", 3);
        args.put("groupName", "A组");
        // pageUrl names the route to open. groupId and groupName must travel in the started
        // intent, because the detail page later returns them from getDictParm.
        call(group, "launchAndroidNative", args);
        // The intent the group page started is taken and used to build the detail page, which
        // checks that this intent alone is enough to open the named route.
        Intent next = shadowOf(group).getNextStartedActivity();
        FlutterMineStudentsGroupDetailActivity detail =
                Robolectric.buildActivity(FlutterMineStudentsGroupDetailActivity.class, next).setup().get();
        assertEquals("mystudent_groupdetail", detail.getRoute());

        // Calls the page leaves go on to GlobalFlutterInvoke.
        Map<?, ?> dict = (Map<?, ?>) call(detail, "getDictParm", null).value;
        // Compared with the Integer 3, so groupId must keep its int type from the launch arguments
        // to the reply.
        assertEquals(3, dict.get("groupId"));
        assertEquals("A组", dict.get("groupName"));
        call(detail, "toast", "已保存");
        // The toast uses a custom view, so its text is read from the toastContent TextView.
        assertEquals("已保存", ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(com.lorvavik.teacher.phone.widgets.library.R.id.toastContent)).getText().toString());

        // A method nothing handles gets notImplemented rather than an error or a success.
        assertTrue(call(detail, "noSuchMethod", null).notImplemented);
    }
}
