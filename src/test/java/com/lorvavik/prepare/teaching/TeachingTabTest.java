/*
 * Starts MainActivity on tab index 2 with a signed-in server and no tasks, then waits until the
 * class text shows the expected class. It checks the trace text, then taps each text and checks
 * which picker activity was started. Emptying the task list keeps any publish history out of the
 * view, so only the tab's head is under test.
 */
package com.lorvavik.prepare.teaching;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.lorvavik.phone.teacher.MainActivity;
import com.lorvavik.prepare.R;
import com.lorvavik.prepare.catalog.view.FlutterKSelectListActivity;
import com.lorvavik.prepare.catalog.view.FlutterUSelectListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Backend;
import server.StubServer;

/** The teaching tab of MainActivity shows the first publish target and the last trace; both open their pickers. */
@RunWith(RobolectricTestRunner.class)
public class TeachingTabTest {

    @Test
    public void showsTargetAndTraceAndOpensThePickers() throws Exception {
        StubServer server = Backend.use();
        Backend.signIn(server);
        server.list("tasks").asList().clear();   // a teacher with no publish history yet: the tab's head is under test here

        Intent start = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("index", 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        TextView classText = main.findViewById(R.id.classText), subjectText = main.findViewById(R.id.subjectText);
        // The class name arrives after a server call, so the wait also requires the view to be
        // shown before its text is compared.
        Backend.await(() -> classText.isShown() && "初一(1)班".contentEquals(classText.getText()));
        assertEquals("初一(1)班", classText.getText().toString());
        assertEquals("1.1 正数和负数", subjectText.getText().toString());

        classText.performClick();
        // getNextStartedActivity removes the intent it returns, so the second check sees only the
        // start caused by the second click.
        assertEquals(FlutterUSelectListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        subjectText.performClick();
        assertEquals(FlutterKSelectListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
