/*
 * Drives the magic mirror tab under Robolectric against a StubServer seeded with 11 favourite
 * courseware resources. The courseware page first shows 10 rows, and scrolling to its end brings
 * it to 11. The micro-lesson page starts loading once the pager selects it. The static helpers
 * rows and count find a page's RecyclerView by its tab type and count the rows of the adapter
 * inside the RefreshAdapter, and MirrorSelectionRulesTest reuses both. Checking the micro-lesson
 * row must raise both the MSelectedResources count and the bar's count text, and must enable the
 * publish button.
 */
package com.lorvavik.prepare.magicmirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonObject;
import com.lorvavik.phone.commons.views.fragment.WrapFragment;
import com.lorvavik.prepare.R;
import com.lorvavik.prepare.magicmirror.dat.MSelectedResources;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import pulltorefresh.recycleview.PullToRefreshRecycleView;
import pulltorefresh.recycleview.adapter.RefreshAdapter;
import server.Backend;
import server.StubServer;

/** The tab's lists load the teacher's favourite and own resources per type and page; a checked row counts in the publish bar. */
@RunWith(RobolectricTestRunner.class)
public class MirrorResourceListTest {

    static RecyclerView rows(MagicMirrorTabFragment tab, int type) {
        for (Fragment f : tab.getChildFragmentManager().getFragments()) {
            // Every child fragment is cast to a WrapFragment holding a MagicMirrorSubFragment, so
            // any other kind of child throws ClassCastException here.
            MagicMirrorSubFragment sub = (MagicMirrorSubFragment) ((WrapFragment) f).getChild();
            if (sub.getTabID() == type) return ((PullToRefreshRecycleView) sub.requireView().findViewById(R.id.recyclerView)).getCurrentRecycleView();
        }
        // An unknown type fails the test at once instead of handing the caller a null list.
        throw new AssertionError("no page of type " + type);
    }

    static int count(RecyclerView rows) {
        // Counts the wrapped adapter's items rather than the RefreshAdapter's own, and gives 0
        // while no adapter is attached, so await can poll it before the first load finishes.
        return rows.getAdapter() == null ? 0 : ((RefreshAdapter) rows.getAdapter()).getAdapter().getItemCount();
    }

    @Test
    public void listsLoadByTypeAndPageAndACheckedRowCountsInTheBar() throws InterruptedException {
        StubServer server = MirrorHost.signIn();
        for (int i = 0; i < 11; i++) {
            JsonObject res = new JsonObject();
            res.addProperty("resId", "r" + (2000 + i));
            res.addProperty("name", "收藏课件 " + i);
            res.addProperty("fileType", "ppt");
            res.addProperty("resType", 1);
            res.addProperty("indexId", 111);
            res.addProperty("isMine", false);
            res.addProperty("isFavorite", true);
            res.addProperty("recommendType", 1);
            server.list("resources").add(res);
        }
        MagicMirrorTabFragment tab = MirrorHost.openTab();
        RecyclerView courseware = rows(tab, 1);
        // The first page holds 10 of the 11 seeded resources. Scrolling to the last row asks for
        // page two, which adds the 11th.
        Backend.await(() -> count(courseware) == 10);
        courseware.scrollToPosition(courseware.getAdapter().getItemCount() - 1);
        Backend.await(() -> count(courseware) == 11);
        assertEquals(11, count(courseware));

        // the micro-lesson page (tab 3, type 4) starts when shown: the one favourite micro lesson
        ((androidx.viewpager.widget.ViewPager) tab.requireView().findViewById(R.id.viewPager)).setCurrentItem(2);
        RecyclerView micro = rows(tab, 4);
        Backend.await(() -> count(micro) == 1);
        // Runs up to one second of queued main-looper work so that the row at position 0 has a
        // bound view holder before its checkbox is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        micro.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.checkbox).performClick();
        assertEquals(1, MSelectedResources.INSTANCE.count());
        assertEquals("1", MirrorHost.text(tab, R.id.countText));
        assertTrue(tab.requireView().findViewById(R.id.publishBtn).isEnabled());
    }
}
