package com.lorvavik.prepare.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.lorvavik.phone.commons.account.AccountManger;
import com.lorvavik.phone.commons.bean.AccountBean;
import com.lorvavik.prepare.R;
import com.lzy.okgo.OkGo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import pulltorefresh.recycleview.PullToRefreshRecycleView;
import server.Backend;
import server.StubServer;

/** The observatory tab as MainActivity hosts it: the last catalogue trace, then the courseware list and its next page. */
@RunWith(RobolectricTestRunner.class)
public class ObserveTabFragmentTest {

    private static void texts(View v, int id, List<String> out) {
        if (v.getId() == id && v.isShown()) out.add(((TextView) v).getText().toString().trim());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), id, out);
    }

    @Test
    public void showsTheCoursewareOfTheLastDirectory() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = Backend.use();
        OkGo.getInstance().setOkHttpClient(new OkHttpClient());
        AccountBean account = new AccountBean();
        account.uId = "10001";
        account.token = server.issueToken(server.accountByName("teacher01"));
        AccountManger.Companion.setAccountInfo(account);

        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(com.lorvavik.phone.teacher.R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, ObserveTabFragment.Companion.newInstance()).commitNow();
        View root = activity.findViewById(android.R.id.content);
        List<String> names = new ArrayList<>();
        long end = System.currentTimeMillis() + 10000;
        while (names.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            names.clear();
            texts(root, R.id.res_name_tv, names);
        }
        assertEquals(List.of("正数和负数 教学课件"), names);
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
