/*
 * Launches RegisterUnderReviewPage for an account awaiting review, waits on its data block and
 * checks each registration field and that the loading view is gone. Tapping the service phone text
 * must start an intent whose data is the tel URI asserted.
 */
package com.lorvavik.phone.person_center.register.examine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorvavik.phone.person_center.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Backend;

/** A registration under review shows what get_register_info holds, and calls customer service. */
@RunWith(RobolectricTestRunner.class)
public class RegisterUnderReviewTest {

    @Test
    public void underReviewPageShowsTheRegistrationAndDialsService() throws Exception {
        Backend.use();
        Application app = RuntimeEnvironment.getApplication();
        // launch starts the page without an activity, so the intent is read from the application's
        // shadow.
        RegisterUnderReviewPage.Companion.launch("13800000004");
        Intent open = shadowOf(app).getNextStartedActivity();
        RegisterUnderReviewPage page = Robolectric.buildActivity(RegisterUnderReviewPage.class, open).setup().get();
        // Waits on the data block becoming visible, which happens once get_register_info has
        // answered.
        Backend.await(() -> page.findViewById(R.id.dataLayout).getVisibility() == View.VISIBLE);
        assertEquals("赵敏", ((TextView) page.findViewById(R.id.nameText)).getText().toString());
        assertEquals("女", ((TextView) page.findViewById(R.id.genderText)).getText().toString());
        assertEquals("实验第一中学", ((TextView) page.findViewById(R.id.schoolText)).getText().toString());
        assertEquals("初中", ((TextView) page.findViewById(R.id.stageText)).getText().toString());
        assertEquals("数学", ((TextView) page.findViewById(R.id.subjectText)).getText().toString());
        // The loading view must be gone by the time the data block is visible.
        assertEquals(View.GONE, page.findViewById(R.id.loading).getVisibility());

        page.findViewById(R.id.callPhoneText).performClick();
        // Only the intent's data is checked; no dialer screen is built.
        assertEquals("tel:4000000000", shadowOf(app).getNextStartedActivity().getDataString());
    }
}
