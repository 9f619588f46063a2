/*
 * Checks one micro-lesson on the tab's third pager page (type 4), taps publish and waits for the
 * publish page to start. The page's getDictParm answer must hold isDistance true, the U and K
 * records and the chosen resource. launchAndroidNative finishes the publish page and opens the
 * success page. There, publishSuccess resets the tab's count label to "0", and toTeach selects tab
 * 2 on the main screen, leaving MSelectedResources empty.
 */
package com.lorvavik.prepare.magicmirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import androidx.recyclerview.widget.RecyclerView;
import com.lorvavik.prepare.R;
import com.lorvavik.prepare.magicmirror.dat.MSelectedResources;
import com.lorvavik.teacher.phone.widgets.library.tab.TabLinearLayout;
import java.time.Duration;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import server.Backend;

/**
 * The publish bar asks the server for the remote-live permission and opens the publish page,
 * whose dict carries U, K, the resources and that permission; after publishing, "to teach" on the
 * success page switches the main screen to tab 2.
 */
@RunWith(RobolectricTestRunner.class)
public class MirrorPublishTest {

    @Test
    public void publishingCarriesTheSelectionAndToTeachOpensTab2() throws InterruptedException {
        MirrorHost.signIn();
        MagicMirrorTabFragment tab = MirrorHost.openTab();
        Activity main = tab.requireActivity();
        ((androidx.viewpager.widget.ViewPager) tab.requireView().findViewById(R.id.viewPager)).setCurrentItem(2);
        // Pager index 2 holds the type-4 list.
        RecyclerView micro = MirrorResourceListTest.rows(tab, 4);
        Backend.await(() -> MirrorResourceListTest.count(micro) == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        micro.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.checkbox).performClick();

        MirrorHost.click(tab, R.id.publishBtn);
        Intent[] open = new Intent[1];
        // The publish page starts only after the permission request returns, so the test polls for
        // the next started activity. The result is stored in a one-slot array because the lambda
        // cannot assign a local variable.
        Backend.await(() -> (open[0] = shadowOf(main).getNextStartedActivity()) != null);
        MPublishResourceActivity publish = Robolectric.buildActivity(MPublishResourceActivity.class, open[0]).setup().get();
        Map<?, ?> dict = (Map<?, ?>) MirrorHost.call(publish, "getDictParm", null);
        // isDistance true carries the remote-live permission the publish bar fetched.
        assertEquals(true, dict.get("isDistance"));
        assertTrue(dict.get("uRecord").toString().contains("初一(1)班"));
        assertTrue(dict.get("kRecord").toString().contains("1.1 正数和负数"));
        assertTrue(dict.get("resources").toString().contains("正数和负数 微课视频"));

        MirrorHost.call(publish, "launchAndroidNative", null);
        assertTrue(publish.isFinishing());
        MPublishSuccessActivity success = Robolectric.buildActivity(MPublishSuccessActivity.class,
                shadowOf(publish).getNextStartedActivity()).setup().get();
        MirrorHost.call(success, "publishSuccess", null);
        // publishSuccess resets the tab's selected count label to "0".
        assertEquals("0", MirrorHost.text(tab, R.id.countText));
        MirrorHost.call(success, "toTeach", null);
        assertEquals(2, ((TabLinearLayout) main.findViewById(com.lorvavik.phone.teacher.R.id.tabLayout)).getSelectPosition());
        // After toTeach the shared selection is empty.
        assertEquals(0, MSelectedResources.INSTANCE.count());
    }
}
