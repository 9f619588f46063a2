/*
 * Builds the settings screen straight from an intent carrying one courseware and switches between
 * its task types. It checks which views show and when the publish button enables, then publishes a
 * face-to-face course and reads the saved task from the server's tasks list. The nested Picker
 * answers the class and catalog requests the screen starts without running those screens, and
 * ReleaseAttributeTest reuses it.
 */
package com.lorvavik.prepare.release;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.lorvavik.phone.commons.resource.beans.Resource;
import com.lorvavik.prepare.R;
import com.lorvavik.prepare.beans.ClassInfo;
import com.lorvavik.prepare.beans.LastSelectedCatalogBean;
import com.lorvavik.prepare.beans.SelectedCatalogBean;
import com.lorvavik.prepare.catalog.view.CatalogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import server.Backend;

/**
 * The settings screen's type rules: a courseware locks the evaluation tab; a face-to-face course
 * needs a class and no times, a remote one its times too; a course goes out through publish_class.
 */
@RunWith(RobolectricTestRunner.class)
public class ReleaseCourseTest {

    @Test
    public void courseRulesAndPublishClass() throws Exception {
        GradeActivityTest.signIn();
        Resource courseware = new Resource();
        courseware.setResId("1001");
        courseware.setName("正数和负数 教学课件");
        // Resource type 1 with a ppt file makes this a courseware, not an exercise, which is what
        // keeps the evaluation tab from opening below.
        courseware.setResType(1);
        courseware.setFileType("ppt");
        ArrayList<Resource> items = new ArrayList<>();
        items.add(courseware);
        Intent intent = new Intent("oktphone.prepare.release.release.attribute").putParcelableArrayListExtra("items", items);
        ReleaseAttributeActivity settings = Robolectric.buildActivity(ReleaseAttributeActivity.class, intent).setup().get();
        View go = settings.findViewById(R.id.goRelease);
        // No catalog is stored yet: the catalog row opens the picker, empty.
        settings.findViewById(R.id.taskCatalogTv).performClick();
        // This intent is kept and answered later by Picker.catalog, after the class has been
        // chosen.
        Intent toCatalog = shadowOf(settings).getNextStartedActivity();
        assertEquals(CatalogActivity.class.getName(), toCatalog.getComponent().getClassName());

        settings.findViewById(R.id.evaluation).performClick();
        assertEquals("no exercise: evaluation stays locked", View.GONE, settings.findViewById(R.id.evaluationView).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.homeworkView).getVisibility());

        settings.findViewById(R.id.course).performClick();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.courseView).getVisibility());
        // The remote option shows only after an asynchronous answer, so it is awaited.
        Backend.await(() -> settings.findViewById(R.id.remoteCourse).getVisibility() == View.VISIBLE);
        assertEquals("teacher01 may give remote courses", View.VISIBLE, settings.findViewById(R.id.remoteCourse).getVisibility());
        ((EditText) settings.findViewById(R.id.taskName)).setText("正数和负数 课堂");
        settings.findViewById(R.id.courseView).findViewById(R.id.releaseObjectTv).performClick();
        // 200 is the class request code of the course view; the answer carries only a class id and
        // a name.
        Picker.pick(settings, 200, 3101, "初一(1)班");
        assertFalse("no catalog yet: the screen refuses", go.isEnabled());
        Picker.catalog(settings, toCatalog, "1", "111");
        // Order matters here: the class alone leaves the button disabled, and the class plus the
        // catalog enables it.
        assertTrue("face to face: a class is enough", go.isEnabled());

        settings.findViewById(R.id.remoteCourse).performClick();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.remoteCourseLl).getVisibility());
        // Remote mode keeps its own class list, empty here, so the earlier face-to-face pick does
        // not count toward enabling.
        assertFalse("remote: its class list is its own and empty", go.isEnabled());
        settings.findViewById(R.id.faceCourse).performClick();
        assertTrue(go.isEnabled());

        go.performClick();
        Backend.await(() -> settings.findViewById(R.id.releaseSuccess).getVisibility() == View.VISIBLE);
        assertEquals("a course opens no task list", View.GONE, settings.findViewById(R.id.tv_go_task).getVisibility());
        // Index 0 is the publish just sent, since this test publishes once against a fresh store.
        JsonObject task = Backend.use().list("tasks").get(0).getAsJsonObject();
        assertEquals("正数和负数 课堂", task.get("name").getAsString());
        // sceneType 1 marks a face-to-face course, against 6 for the homework in
        // ReleaseAttributeTest.
        assertEquals("face to face course", 1, task.get("sceneType").getAsInt());
        assertEquals(3101, task.getAsJsonArray("classIds").get(0).getAsInt());
        // The resource id 1001 goes out prefixed with r.
        assertEquals("r1001", task.getAsJsonArray("resIds").get(0).getAsString());
        // directoryId is the number form of the string "111" passed to Picker.catalog.
        assertEquals("the chosen catalog", 111, task.get("directoryId").getAsInt());
    }

    /** The picker's answer for the request the screen started. */
    static final class Picker {
        static void pick(Activity settings, int requestCode, int classId, String className) {
            // Takes the latest for-result intent the screen started, so it must be called right
            // after the tap that opens the picker.
            Intent toPicker = shadowOf(settings).getNextStartedActivityForResult().intent;
            ClassInfo c = new ClassInfo();
            c.setClassId(classId);
            c.setClassName(className);
            ArrayList<ClassInfo> chosen = new ArrayList<>();
            chosen.add(c);
            shadowOf(settings).receiveResult(toPicker, Activity.RESULT_OK, new Intent().putExtra("classInfos", chosen));
        }

        /** The catalog picker's answer: a system and one directory in it. */
        static void catalog(Activity settings, Intent toCatalog, String systemId, String directoryId) {
            SelectedCatalogBean directory = new SelectedCatalogBean();
            directory.setId(directoryId);
            directory.setName("1.1 正数和负数");
            LastSelectedCatalogBean chosen = new LastSelectedCatalogBean();
            chosen.setSystemId(systemId);
            chosen.setChildren(directory);
            // The bean goes under the key that CatalogActivity exposes, the same key the screen
            // reads its catalog result from.
            shadowOf(settings).receiveResult(toCatalog, Activity.RESULT_OK, new Intent().putExtra(CatalogActivity.Companion.getCATALOG(), chosen));
        }
    }
}
