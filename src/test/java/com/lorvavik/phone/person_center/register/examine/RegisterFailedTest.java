/*
 * Opens RegisterFailedPage for a rejected registration and checks that it shows the rejection
 * reason and the stored subject. It then changes the subject with RegisterTest's wheel helpers and
 * confirms. It expects RegisterUnderReviewPage to be started and the server's account to be back
 * under review with the new subject.
 */
package com.lorvavik.phone.person_center.register.examine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorvavik.phone.person_center.R;
import com.lorvavik.phone.person_center.register.RegisterTest;
import com.lorvavik.phone.person_center.updatepwd.UpdatePwdTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Backend;
import server.StubServer;

/** A rejected registration shows the reason; the mended info re-submits (signed) and goes back under review. */
@RunWith(RobolectricTestRunner.class)
public class RegisterFailedTest {

    @Test
    public void rejectedPageShowsReasonAndResubmitsTheChangedSubject() throws Exception {
        StubServer server = Backend.use();
        Application app = RuntimeEnvironment.getApplication();
        // launch starts the page without an activity, so the intent is taken from the
        // application's shadow.
        RegisterFailedPage.Companion.launch("13800000005");
        Intent open = shadowOf(app).getNextStartedActivity();
        RegisterFailedPage page = Robolectric.buildActivity(RegisterFailedPage.class, open).setup().get();
        // The condition also holds off while dataLayout is not found yet, and passes once the
        // loaded registration is shown.
        Backend.await(() -> page.findViewById(R.id.dataLayout) != null && page.findViewById(R.id.dataLayout).getVisibility() == View.VISIBLE);
        assertTrue(((TextView) page.findViewById(R.id.reasonText)).getText().toString().contains("学校无此教师"));
        assertEquals("数学", ((TextView) page.findViewById(R.id.subjectText)).getText().toString());

        UpdatePwdTest.click(page.findViewById(R.id.subjectLayout));
        Backend.await(RegisterTest::menuShown);
        // One row down from 数学 gives 英语 on this page's wheel.
        RegisterTest.rollAndConfirm(1);
        assertEquals("英语", ((TextView) page.findViewById(R.id.subjectText)).getText().toString());
        UpdatePwdTest.click(page.findViewById(R.id.confirm));
        // The resubmission's next screen is also started through the application, so its intent is
        // read there.
        Backend.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent review = shadowOf(app).getNextStartedActivity();
        assertEquals(RegisterUnderReviewPage.class.getName(), review.getComponent().getClassName());
        // Server-side proof: status and subject both changed on the same account.
        JsonObject a = server.accountByName("13800000005");
        assertEquals("review", StubServer.s(a, "examineStatus"));
        assertEquals("英语", StubServer.s(a, "subjectName"));
    }
}
