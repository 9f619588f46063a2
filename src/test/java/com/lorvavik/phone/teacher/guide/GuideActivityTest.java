/*
 * Builds GuideActivity, turns its pager to the last page and clicks the start button. It checks
 * the button's visibility before and after the page change, and the stored-version check before
 * and after the click.
 */
package com.lorvavik.phone.teacher.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import androidx.viewpager.widget.ViewPager;
import com.lorvavik.phone.teacher.MainActivity;
import com.lorvavik.phone.teacher.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The guide pages through its three views; the button on the last one opens main and stores the version. */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {
    @Test
    public void pagesThroughAndTheLastButtonOpensMain() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.view_pager);
        View start = guide.findViewById(R.id.bt_guide_startexp);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.GONE, start.getVisibility());
        // Index 2 is the third and last page, where the start button becomes visible.
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, start.getVisibility());
        // No version is stored yet, so the version still counts as new.
        assertTrue(ComomUtils.INSTANCE.checkIsNewVersion(guide));

        start.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
        // The click stored the current version, so the check now reports false.
        assertFalse(ComomUtils.INSTANCE.checkIsNewVersion(guide));
    }
}
