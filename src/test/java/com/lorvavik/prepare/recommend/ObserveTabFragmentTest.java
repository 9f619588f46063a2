package com.lorvavik.prepare.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.lorvavik.prepare.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

import pulltorefresh.recycleview.PullToRefreshRecycleView;
import server.Backend;
import server.StubServer;

/** The observatory tab as MainActivity hosts it: the last catalogue trace, then the courseware list and its next page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")   // a phone's screen: 3 rows and the footer fit on it
public class ObserveTabFragmentTest {

    @Test
    public void showsTheCoursewareOfTheLastDirectory() throws Exception {
        StubServer server = ObserveHost.signIn();
        AppCompatActivity activity = ObserveHost.host(ObserveTabFragment.Companion.newInstance());
        View root = activity.findViewById(android.R.id.content);
        Backend.await(() -> !ObserveHost.texts(root, R.id.res_name_tv).isEmpty());
        assertEquals(List.of("正数和负数 教学课件"), ObserveHost.texts(root, R.id.res_name_tv));
        assertTrue(activity.findViewById(R.id.observeDataLayout).isShown());

        // The directory gains 2 items and the list is pulled (3 rows, all on screen); it gains 9 more and
        // is pulled again: the first 10 show (and the footer), and scrolling to the end loads page 2.
        PullToRefreshRecycleView ptr = activity.findViewById(R.id.recyclerView);
        RecyclerView list = ptr.getCurrentRecycleView();
        for (int i = 2; i <= 12; i++) {
            JsonObject res = new JsonObject();
            res.addProperty("resId", "r20" + i);
            res.addProperty("name", "课件 " + i);
            res.addProperty("fileType", "ppt");
            res.addProperty("resType", 1);
            res.addProperty("indexId", 111);
            res.addProperty("recommendType", 1);
            server.list("resources").add(res);
            if (i != 3 && i != 12) continue;
            long t = SystemClock.uptimeMillis();   // a finger drags the list down from its top
            for (int y = 10; y <= 730; y += 60) ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + y, y == 10 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 10f, y, 0));
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 730, MotionEvent.ACTION_UP, 10f, 730f, 0));
            int rows = Math.min(i, 10) + 1;
            Backend.await(() -> list.getAdapter().getItemCount() == rows);
            assertEquals(rows, list.getAdapter().getItemCount());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            ptr.computeScroll();   // the header closes, as the next frame draws it
        }
        list.scrollBy(0, 100000);
        Backend.await(() -> list.getAdapter().getItemCount() == 13);
        assertEquals(13, list.getAdapter().getItemCount());
    }
}
