/*
 * Hosts the in-class page made by ClassListFragment's newInstance, with teacher01 signed in and
 * the lesson directory ObserveHost adds. The test pages the first tab from 10 names to 12 with
 * loadMore. It checks that the cast-screen tip flag is saved after five seconds, and that clicking
 * a row starts the document viewer intent. It also checks that the fourth page shows the empty
 * frame and that the miracast button starts CastScreenSetActivity. The page and names helpers come
 * from PrepareLessonsFragmentTest.
 */
package com.lorvavik.prepare.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lorvavik.phone.commons.helper.SharedPrefHelper;
import com.lorvavik.phone.commons.resource.beans.ReadDocumentBean;
import com.lorvavik.phone.commons.widgets.frame.FrameWrapper;
import com.lorvavik.prepare.R;
import com.lorvavik.prepare.recommend.resource.BaseResourceListFragment;
import com.lorvavik.prepare.release.CastScreenSetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import pulltorefresh.recycleview.PullToRefreshRecycleView;
import server.Backend;

/** The in-class page as its newInstance makes it: classroom/list_resource by type, with paging. */
@RunWith(RobolectricTestRunner.class)
public class ClassListFragmentTest {

    @Test
    public void listsTheClassMaterialPageByPageAndOpensAViewer() throws Exception {
        ObserveHost.addLessonDirectory(ObserveHost.signIn());
        AppCompatActivity activity = ObserveHost.host(ClassListFragment.Companion.newInstance());
        BaseResourceListFragment material = PrepareLessonsFragmentTest.page(activity, 0);
        // names scrolls through the whole list, so 10 names means every row of the first page has
        // been bound.
        Backend.await(() -> material.getView() != null && PrepareLessonsFragmentTest.names(material).size() == 10);
        ((PullToRefreshRecycleView) material.getView().findViewById(R.id.recommendList)).loadMore();
        // The second page brings the directory's last two resources: courseware 11 and the one
        // exercise, which ends up at index 11.
        Backend.await(() -> PrepareLessonsFragmentTest.names(material).size() == 12);
        assertEquals("勾股定理 练习", PrepareLessonsFragmentTest.names(material).get(11));

        // the cast-screen bubble shows once, for five seconds
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The five seconds of looper time let the tip run its course, after which the shown flag
        // is stored in the "config" preferences.
        assertTrue(SharedPrefHelper.getValue(activity, "config", "SHOW_GUID_ClASS_TAG", false));

        // a row opens its viewer
        RecyclerView list = ((PullToRefreshRecycleView) material.getView().findViewById(R.id.recommendList)).getCurrentRecycleView();
        // Scrolls back to the top and idles, so the first rows are laid out again before a row is
        // found by its name.
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every shown row whose name texts contain the name is clicked. If none matches,
            // nothing starts, and reading the viewer intent fails.
            if (ObserveHost.texts(list.getChildAt(i), R.id.resourceName).contains("勾股定理 课件1")) list.getChildAt(i).performClick();
        }
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals("ktphone.prepare.read.webviewdocument", viewer.getAction());
        assertEquals("1", ((ReadDocumentBean) viewer.getSerializableExtra("readDocument")).getResId());

        // no micro videos in this directory: the empty view
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(3);
        BaseResourceListFragment microVideo = PrepareLessonsFragmentTest.page(activity, 3);
        // The frame wrapper can still be null before the page's view exists, so the null check
        // comes first.
        Backend.await(() -> microVideo.getFrameWrapper() != null && microVideo.getFrameWrapper().getCurrentFrame() == FrameWrapper.EMPTY);
        assertEquals(FrameWrapper.EMPTY, microVideo.getFrameWrapper().getCurrentFrame());

        // the title bar's cast-screen menu
        activity.findViewById(R.id.miracast).performClick();
        // The cast-screen menu starts its settings screen in the same activity, so the next
        // started activity is checked by class name.
        assertEquals(CastScreenSetActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
