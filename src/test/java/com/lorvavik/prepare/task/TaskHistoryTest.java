/*
 * Adds eleven homework tasks and one test to StubServer, opens the task history and checks each
 * tab's rows. It reads the task names from the adapter of the list on the visible page. The
 * homework tab must show ten tasks newest-first, then twelve after scrolling to the end loads the
 * next page.
 */
package com.lorvavik.prepare.task;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorvavik.prepare.R;
import com.lorvavik.prepare.task.bean.TaskBean;
import com.lorvavik.prepare.task.history.BaseTaskFragment;
import com.lorvavik.prepare.task.history.TaskAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import pulltorefresh.recycleview.PullToRefreshRecycleView;
import pulltorefresh.recycleview.adapter.RefreshAdapter;
import server.Backend;
import server.StubServer;

/** The publish history (Mine's entry) lists previews, homework and tests from publish_list; pull-up loads the next page. */
@RunWith(RobolectricTestRunner.class)
public class TaskHistoryTest {

    /** A publish to 初一(2)班 without resources, as the tasks store holds it. */
    public static JsonObject task(int id, String name, int sceneType, long publishTime) {
        JsonObject t = new JsonObject();
        t.addProperty("taskId", id);
        t.addProperty("name", name);
        t.addProperty("sceneType", sceneType);
        t.addProperty("publishTime", publishTime);
        // The end time falls one day, 86,400,000 ms, after publishing.
        t.addProperty("endTimestamp", publishTime + 86400000L);
        t.addProperty("state", 1);
        t.addProperty("targetType", 1);
        t.addProperty("targetList", "初一(2)班");
        JsonArray classes = new JsonArray();
        classes.add(3102);
        t.add("classIds", classes);
        // An empty resIds array keeps the task without resources.
        t.add("resIds", new JsonArray());
        return t;
    }

    /** The rows of the page that is shown, and its list. */
    private static RecyclerView shownList(TaskActivity activity) {
        // Each page is a BaseTaskFragment; getUserVisibleHint marks the one on screen, and a null
        // view means the page is not created yet.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof BaseTaskFragment && f.getUserVisibleHint() && f.getView() != null)
                return ((PullToRefreshRecycleView) f.getView().findViewById(R.id.taskList)).getCurrentRecycleView();
        throw new AssertionError("no page shown");
    }

    private static List<String> names(TaskActivity activity) {
        List<String> out = new ArrayList<>();
        // The list's adapter is a RefreshAdapter wrapping the TaskAdapter, so the task names come
        // from the inner adapter.
        RecyclerView.Adapter<?> rows = ((RefreshAdapter) shownList(activity).getAdapter()).getAdapter();
        for (TaskBean t : ((TaskAdapter) rows).getListData()) out.add(t.getName());
        return out;
    }

    @Test
    public void listsTheThreeKindsAndLoadsMoreOnPullUp() throws Exception {
        StubServer server = Backend.use();
        Backend.signIn(server);
        // Publish times step one hour apart, so 整式 作业11 is the newest and heads the list.
        for (int i = 1; i <= 11; i++) server.list("tasks").add(task(7100 + i, "整式 作业" + i, 6, 1893456000000L + i * 3600000L));
        server.list("tasks").add(task(7200, "第一章 单元测评", 7, 1893456000000L));

        Intent open = new Intent("ktphone.prepare.task.TaskActivity");
        assertEquals(TaskActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(open, 0).activityInfo.name);
        TaskActivity history = Robolectric.buildActivity(TaskActivity.class, open).setup().get();
        // The first tab opens by default and holds the one preview that the server already has.
        Backend.await(() -> names(history).size() == 1);
        assertEquals(List.of("有理数 预习"), names(history));

        TabLayout tabs = history.findViewById(R.id.tabLayout);
        tabs.getTabAt(1).select();
        // Tab 1 shows a first page of ten out of twelve homework tasks: the eleven added here plus
        // one that the server already holds.
        Backend.await(() -> names(history).size() == 10);
        assertEquals("整式 作业11", names(history).get(0));
        RecyclerView list = shownList(history);
        // Scrolling to the last row triggers the load of the next page, which adds the remaining
        // two, and the oldest, 正数和负数 课后练习, lands last at index 11.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Backend.await(() -> names(history).size() == 12);
        assertEquals("正数和负数 课后练习", names(history).get(11));

        tabs.getTabAt(2).select();
        Backend.await(() -> names(history).size() == 1);
        // Only the sceneType 7 task lands on this tab.
        assertEquals(List.of("第一章 单元测评"), names(history));
    }
}
