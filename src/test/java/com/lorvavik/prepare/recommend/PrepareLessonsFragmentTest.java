/*
 * Hosts the prepare-lessons page from PrepareLessonsFragment.newInstance, with the lesson
 * directory plus one package listing g1 and g2, and checks each tab in turn. Courseware pages in
 * 10 rows, then 11. The three-step guide closes and records that it was shown. Adding a row puts
 * it into PublishTaskManage's basket for account 10001, and the exercises tab lists the one
 * exercise. The package row counts its basketed resource, and the favourites filter leaves the
 * empty frame. The page and names helpers here are shared with ClassListFragmentTest.
 */
package com.lorvavik.prepare.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonParser;
import com.lorvavik.phone.commons.helper.SharedPrefHelper;
import com.lorvavik.phone.commons.resource.beans.Resource;
import com.lorvavik.phone.commons.widgets.frame.FrameWrapper;
import com.lorvavik.prepare.R;
import com.lorvavik.prepare.recommend.resource.BaseResourceListFragment;
import com.lorvavik.prepare.release.PublishTaskManage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import pulltorefresh.recycleview.PullToRefreshRecycleView;
import server.Backend;
import server.StubServer;

/** The prepare-lessons page as its newInstance makes it: the guide, then homepage/list_resource by type, with paging. */
@RunWith(RobolectricTestRunner.class)
public class PrepareLessonsFragmentTest {

    /**
     * Takes the fragment from the pager's adapter by index, so its view can still be missing;
     * callers wait for getView to be non-null before reading names.
     */
    static BaseResourceListFragment page(AppCompatActivity activity, int index) {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        return (BaseResourceListFragment) ((SimpleFragmentPagerAdapter) pager.getAdapter()).getItem(index);
    }

    /** The names a page lists, scrolling through its whole list. */
    static List<String> names(BaseResourceListFragment page) {
        // Scrolls to each adapter position in turn and idles, so that position's row gets bound.
        // It then collects the shown resourceName texts of every child. A name already collected
        // is skipped, so the order follows first appearance; for example, 11 items give 11 names
        // however many rows fit on screen.
        RecyclerView list = ((PullToRefreshRecycleView) page.getView().findViewById(R.id.recommendList)).getCurrentRecycleView();
        List<String> out = new ArrayList<>();
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            list.scrollToPosition(p);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                for (String name : ObserveHost.texts(list.getChildAt(i), R.id.resourceName)) if (!out.contains(name)) out.add(name);
            }
        }
        return out;
    }

    @Test
    public void listsEachTypePageByPageAndTheGuideShowsOnce() throws Exception {
        StubServer server = ObserveHost.signIn();
        ObserveHost.addLessonDirectory(server);
        server.list("resources").add(JsonParser.parseString("{resId:'g30', name:'勾股定理 课程包', fileType:'pack', resType:3, indexId:2011,"
                + " isMine:false, isFavorite:false, recommendType:3, packResIds:['g1','g2']}"));
        AppCompatActivity activity = ObserveHost.host(PrepareLessonsFragment.newInstance("", ""));
        BaseResourceListFragment courseware = page(activity, 0);
        // The page is counted only once its view exists and all 10 first-page names have been
        // seen.
        Backend.await(() -> courseware.getView() != null && names(courseware).size() == 10);
        assertEquals("勾股定理 课件1", names(courseware).get(0));

        // the guide: three steps over the page, each tap the next; then it is not shown again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View guide = decor.getChildAt(decor.getChildCount() - 1);
        // Three clicks pass the three steps. After the last one the guide is detached, so its
        // parent is null.
        for (int i = 0; i < 3; i++) guide.performClick();
        assertTrue(guide.getParent() == null);
        assertTrue(SharedPrefHelper.getValue(activity, "config", "SHOW_GUIDE_TAG", false));

        // the next page as the list's end asks for it
        ((PullToRefreshRecycleView) courseware.getView().findViewById(R.id.recommendList)).loadMore();
        Backend.await(() -> names(courseware).size() == 11);
        assertEquals("勾股定理 课件11", names(courseware).get(10));

        // a row's add puts the resource into the publish basket
        RecyclerView list = ((PullToRefreshRecycleView) courseware.getView().findViewById(R.id.recommendList)).getCurrentRecycleView();
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Clicks selectState on the row named courseware 1. The basket for user 10001 then
            // holds that resource, under id "1".
            if (ObserveHost.texts(list.getChildAt(i), R.id.resourceName).contains("勾股定理 课件1")) list.getChildAt(i).findViewById(R.id.selectState).performClick();
        }
        Backend.await(() -> !PublishTaskManage.INSTANCE.getResourceTaskList("10001").isEmpty());
        List<String> basket = new ArrayList<>();
        for (Resource r : PublishTaskManage.INSTANCE.getResourceTaskList("10001")) basket.add(r.getResId());
        assertEquals(List.of("1"), basket);

        // the exercises page lists type 2
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        BaseResourceListFragment exercises = page(activity, 1);
        Backend.await(() -> exercises.getView() != null && !names(exercises).isEmpty());
        // The exercises tab lists the one resType 4 resource the directory holds.
        assertEquals(List.of("勾股定理 练习"), names(exercises));

        // the package page: the package's row counts its resources in the basket
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(2);
        BaseResourceListFragment packages = page(activity, 2);
        Backend.await(() -> packages.getView() != null && !names(packages).isEmpty());
        assertEquals(List.of("勾股定理 课程包"), names(packages));
        // The package lists g1 and g2, and only g1's row was added, so the package row's
        // selectState text counts one.
        assertEquals(List.of("已添加1个"), ObserveHost.texts(packages.getView(), R.id.selectState));   // 课件1 is in the basket

        // the favourites filter: none here, the empty view
        activity.findViewById(R.id.ll_filter).performClick();
        RecyclerView filters = activity.findViewById(R.id.filterList);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < filters.getChildCount(); i++) {
            // The filter list was laid out by the idle above, so its shown rows can be matched by
            // their filterText.
            if (ObserveHost.texts(filters.getChildAt(i), R.id.filterText).contains("我收藏")) filters.getChildAt(i).performClick();
        }
        Backend.await(() -> packages.getFrameWrapper().getCurrentFrame() == FrameWrapper.EMPTY);
        assertEquals(FrameWrapper.EMPTY, packages.getFrameWrapper().getCurrentFrame());
        // With no favourites the whole layout is hidden along with the list, leaving the empty
        // frame.
        assertTrue(!activity.findViewById(R.id.layout).isShown());
    }
}
