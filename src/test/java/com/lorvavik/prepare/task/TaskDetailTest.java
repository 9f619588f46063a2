/*
 * Opens the task history on the homework tab, taps the row of a known task and builds the detail
 * screen from the intent that tap starts. The detail's resource name, view count, knowledge path
 * and answer-card tip are checked. Then a tap on the resource row must start the document viewer,
 * and the report button must start SubmitReportActivity with the task's id and an ended flag.
 */
package com.lorvavik.prepare.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lorvavik.phone.commons.resource.ResourceConstant;
import com.lorvavik.phone.person_center.submitreport.view.SubmitReportActivity;
import com.lorvavik.prepare.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import server.Backend;
import server.StubServer;

/** A task of the history opens its detail from publish_detail; a resource opens its viewer, the report button SubmitReportActivity. */
@RunWith(RobolectricTestRunner.class)
public class TaskDetailTest {

    @Test
    public void showsTheResourcesAndOpensViewerAndReport() throws Exception {
        StubServer server = Backend.use();
        Backend.signIn(server);
        // As after publishing homework: the history opens on its homework tab.
        Intent open = new Intent("ktphone.prepare.task.TaskActivity").putExtra(TaskConstant.IntentType.Selected, TaskConstant.TaskType.ZUOYE);
        TaskActivity history = Robolectric.buildActivity(TaskActivity.class, open).setup().get();
        View root = history.getWindow().getDecorView();
        // The history holds a list on each page, so shown picks only a visible title, the one on
        // the homework tab, and waits until it carries the expected name.
        Backend.await(() -> shown(root, R.id.title) != null && "正数和负数 课后练习".contentEquals(((TextView) shown(root, R.id.title)).getText()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // rows take taps 500 ms apart, counted from the clock's start
        ((View) shown(root, R.id.title).getParent()).performClick();
        Intent detailIntent = shadowOf(history).getNextStartedActivity();
        assertEquals(TaskDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        // Task 7001 travels as an int under the resource-id key, while the report intent below
        // carries it as the string "7001".
        assertEquals(7001, detailIntent.getIntExtra(ResourceConstant.ExtraKey.INSTANCE.getRES_ID(), -1));

        TaskDetailActivity detail = Robolectric.buildActivity(TaskDetailActivity.class, detailIntent).setup().get();
        TextView name = detail.findViewById(R.id.resourceName);
        Backend.await(() -> name != null && name.isShown());
        assertEquals("整式 随堂练习", name.getText().toString());
        // The text reads two of three students viewed it, as the detail from the server reports.
        assertEquals("2/3人已查看", ((TextView) detail.findViewById(R.id.submitReport)).getText().toString());
        assertEquals("第二章 整式的加减 > 2.1 整式", ((TextView) detail.findViewById(R.id.publishKnowledge)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.answerCardDownTip).getVisibility());

        // Idling another second clears the 500 ms tap guard again before the detail's row is
        // tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((View) name.getParent().getParent()).performClick();
        assertEquals("ktphone.prepare.read.document", shadowOf(detail).getNextStartedActivity().getAction());
        detail.findViewById(R.id.openReport).performClick();
        Intent report = shadowOf(detail).getNextStartedActivity();
        assertEquals(SubmitReportActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(report, 0).activityInfo.name);
        assertEquals("7001", report.getStringExtra("publish_id"));
        // The default of true makes this assertion fail if the extra is missing.
        assertFalse("the task has ended", report.getBooleanExtra("answer_flag", true));
    }

    /** The first shown view of that id under root, else null. */
    private static View shown(View root, int id) {
        // isShown needs the view and every ancestor to be visible and attached, which rules out
        // titles on pages that are not shown.
        if (root.getId() == id && root.isShown()) return root;
        if (root instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View v = shown(((android.view.ViewGroup) root).getChildAt(i), id);
                if (v != null) return v;
            }
        return null;
    }
}
