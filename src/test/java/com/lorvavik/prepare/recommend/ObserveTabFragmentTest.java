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

import java.time.Duration;
import java.util.List;

import pulltorefresh.recycleview.PullToRefreshRecycleView;
import server.Backend;
import server.StubServer;

/** The observatory tab as MainActivity hosts it: the last catalogue trace, then the courseware list and its next page. */
@RunWith(RobolectricTestRunner.class)
public class ObserveTabFragmentTest {

    @Test
    public void showsTheCoursewareOfTheLastDirectory() throws Exception {
        StubServer server = ObserveHost.signIn();
        AppCompatActivity activity = ObserveHost.host(ObserveTabFragment.Companion.newInstance());
        View root = activity.findViewById(android.R.id.content);
        Backend.await(() -> !ObserveHost.texts(root, R.id.res_name_tv).isEmpty());
        assertEquals(List.of("正数和负数 教学课件"), ObserveHost.texts(root, R.id.res_name_tv));
        assertTrue(activity.findViewById(R.id.observeDataLayout).isShown());

        // J19/J72: the directory gains 11 items; a pull lists the first 10 (and the footer), and scrolling to
        // the end loads page 2.
        for (int i = 2; i <= 12; i++) {
            JsonObject res = new JsonObject();
            res.addProperty("resId", "r20" + i);
            res.addProperty("name", "课件 " + i);
            res.addProperty("fileType", "ppt");
            res.addProperty("resType", 1);
            res.addProperty("indexId", 111);
            res.addProperty("recommendType", 1);
            server.list("resources").add(res);
        }
        PullToRefreshRecycleView ptr = activity.findViewById(R.id.recyclerView);
        RecyclerView list = ptr.getCurrentRecycleView();
        ptr.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10f, 10f, 0));
        for (int i = 0; i < 10; i++) ptr.onNestedPreScroll(list, 0, -120, new int[2]);
        ptr.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10f, 400f, 0));
        Backend.await(() -> list.getAdapter().getItemCount() == 11);
        assertEquals(11, list.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the header closes
        list.scrollBy(0, 100000);
        Backend.await(() -> list.getAdapter().getItemCount() == 13);
        assertEquals(13, list.getAdapter().getItemCount());
    }
}
