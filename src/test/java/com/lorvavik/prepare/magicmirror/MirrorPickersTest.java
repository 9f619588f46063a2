package com.lorvavik.prepare.magicmirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.google.gson.JsonObject;
import com.lorvavik.phone.commons.flutter.BaseFlutterActivity;
import com.lorvavik.prepare.R;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import server.Backend;
import server.StubServer;

/**
 * The class, student and group pages answer their channel calls with the current selection and
 * hand the pick back (result, the 9966 "go on to students" code, or an event while the student page
 * is open); the tab shows it, stores it on the server and shows it again after a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class MirrorPickersTest {

    static <T extends BaseFlutterActivity> T page(Class<T> type, Activity from) {
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** Hands the page's result to the tab, as returning from it would. */
    static void back(Activity main, Activity page) {
        ShadowActivity shadow = shadowOf(page);
        shadowOf(main).receiveResult(page.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    static Map<String, Object> map(Object... pairs) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) m.put((String) pairs[i], pairs[i + 1]);
        return m;
    }

    @Test
    public void eachPickerAnswersAndHandsItsPickToTheTab() throws InterruptedException {
        StubServer server = MirrorHost.signIn();
        MagicMirrorTabFragment tab = MirrorHost.openTab();
        Activity main = tab.requireActivity();

        MirrorHost.click(tab, R.id.classText);
        FlutterUSelectMineClassActivity classes = page(FlutterUSelectMineClassActivity.class, main);
        assertTrue(MirrorHost.call(classes, "getDictParm", null).toString().contains("\"classId\":3101"));
        MirrorHost.call(classes, "updateSelectedUMineClass", map("classId", 3102, "className", "初一(2)班", "studentSize", 2, "type", "CLASS_STUDY"));
        back(main, classes);
        assertEquals("初一(2)班", MirrorHost.text(tab, R.id.classText));

        // "students" on the class page: the tab goes on to the student page
        MirrorHost.click(tab, R.id.classText);
        FlutterUSelectMineClassActivity again = page(FlutterUSelectMineClassActivity.class, main);
        MirrorHost.call(again, "backToStudentChoiceEvent", null);
        assertEquals(9966, shadowOf(again).getResultCode());
        back(main, again);
        FlutterUSeclectStudentActivity students = page(FlutterUSeclectStudentActivity.class, main);
        assertTrue(MirrorHost.call(students, "getDictParm", null).toString().startsWith("{uStudent="));
        MirrorHost.call(students, "updateSelectedUSingleStudent", map("studentId", 900001, "name", "李雷", "classIds", Arrays.asList(3101), "type", "STUDENT"));
        back(main, students);
        assertEquals("李雷", MirrorHost.text(tab, R.id.classText));

        // a group picked from the student page comes back as an event and closes the student page
        MirrorHost.call(students, "jumpMineGoupclass", null);
        FlutterUSelectMineGroupActivity groups = page(FlutterUSelectMineGroupActivity.class, students);
        MirrorHost.call(groups, "updateSelectedUMineGroup", map("classId", 3101, "id", 5, "name", "A组", "studentCount", 2, "type", "GROUP"));
        assertTrue(students.isFinishing());
        assertEquals("A组", MirrorHost.text(tab, R.id.classText));

        JsonObject stored = server.list("mirrorChoices").get(0).getAsJsonObject();
        Backend.await(() -> "A组".equals(stored.getAsJsonObject("u").get("name").getAsString()));
        assertEquals("A组", MirrorHost.text(MirrorHost.openTab(), R.id.classText));
    }
}
