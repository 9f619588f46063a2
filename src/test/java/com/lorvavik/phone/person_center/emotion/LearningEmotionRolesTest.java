/*
 * Reuses LearningEmotionActivityTest's helpers in one test. A role-1 account gets a grade-wide
 * report with more students than the role-3 class view. A second activity opened with an invalid
 * token shows the error layout and leaves the point count empty.
 */
package com.lorvavik.phone.person_center.emotion;

import static com.lorvavik.phone.person_center.emotion.LearningEmotionActivityTest.login;
import static com.lorvavik.phone.person_center.emotion.LearningEmotionActivityTest.open;
import static com.lorvavik.phone.person_center.emotion.LearningEmotionActivityTest.text;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.lorvavik.phone.person_center.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A president's report covers the whole grade; a refused class query leaves the retry frame. */
@RunWith(RobolectricTestRunner.class)
public class LearningEmotionRolesTest {

    @Test
    public void presidentSeesTheWholeGradeAndARefusedQueryShowsRetry() throws Exception {
        // Called directly because this class has no @Before; it binds the shared static server and
        // HTTP client.
        LearningEmotionActivityTest.start();
        login(1, true);
        LearningEmotionActivity a = open(x -> !text(x, R.id.tv_num).isEmpty());
        assertEquals("初中初一", text(a, R.id.tv_grade));
        assertEquals("4个", text(a, R.id.k_num));
        assertEquals("5人", text(a, R.id.tv_num));

        login(3, false);
        // Here "done" means the error layout became visible, not that report data arrived.
        a = open(x -> x.findViewById(R.id.activity_errorLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, a.findViewById(R.id.activity_errorLayout).getVisibility());
        assertEquals("", text(a, R.id.k_num));
    }
}
