/*
 * Signs in a local account, picks 21 coursewares through ReleaseController and checks that the
 * basket in PublishTaskManage stops at 20 with a toast. It also checks that picking an item again
 * removes it and that re-adding a stored resId updates the item instead of duplicating it. It then
 * opens PublishTaskListActivity and checks its rows, count text and delete icon against the same
 * store. Store changes land asynchronously, so each check first polls through await.
 */
package com.lorvavik.prepare.release;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvavik.cache.OkayCache;
import com.lorvavik.phone.commons.account.AccountManger;
import com.lorvavik.phone.commons.bean.AccountBean;
import com.lorvavik.phone.commons.resource.beans.Resource;
import com.lorvavik.prepare.R;
import com.lorvavik.prepare.beans.RecommendDataBean;
import com.lorvavik.prepare.recommend.ReleaseController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Resources picked through ReleaseController land in the OkayCache basket (at most 20) and
 * PublishTaskListActivity lists them. One method: the cache's table list outlives a test's database.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishBasketTest {

    /**
     * Runs pending main-looper tasks and sleeps 10 ms in turn until done holds or 10 seconds pass.
     * It returns silently on timeout, so the assertion after it reports the failure.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (!done.getAsBoolean() && System.currentTimeMillis() < end);
    }

    private static String name(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so callers
        // lay the list out before calling this.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.resourceName)).getText().toString();
    }

    private static RecommendDataBean courseware(int i) {
        RecommendDataBean bean = new RecommendDataBean();
        bean.setRecommendType(1);
        // The resIds r1 to r21 keep each pick distinct, so the basket sees 21 different resources.
        bean.setResId("r" + i);
        bean.setName("课件" + i);
        return bean;
    }

    @Test
    public void pickedResourcesFillTheBasketUpToTwentyAndTheListShowsThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountBean account = new AccountBean();
        account.uId = "10001";
        account.token = "t";
        // The uid 10001 set here is the key that every getResourceTaskList call below reads the
        // basket under.
        AccountManger.Companion.setAccountInfo(account);

        ReleaseController controller = new ReleaseController();
        controller.loadLocalData();
        for (int i = 1; i <= 21; i++) controller.onChangeData(app, courseware(i));
        await(() -> PublishTaskManage.INSTANCE.getResourceTaskList("10001").size() == 20);
        // The toast's text view comes from the widgets library's layout, hence that library's R
        // class.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(com.lorvavik.teacher.phone.widgets.library.R.id.toastContent);
        assertEquals(app.getString(R.string.lesson_release_max_count), toast.getText().toString());
        List<Resource> stored = PublishTaskManage.INSTANCE.getResourceTaskList("10001");
        assertEquals("the 21st is refused", 20, stored.size());

        // picking one again takes it out; adding the same resId twice keeps one row
        controller.onChangeData(app, courseware(20));
        // Renaming the first stored item and adding it back under the same resId must update that
        // row, not add one. The count goes from 20 to 19 only through the re-pick of 课件20: 20 - 1
        // + 0 = 19.
        Resource again = stored.get(0);
        again.setName("课件1 新名");
        PublishTaskManage.INSTANCE.addResourceTask(again, null);
        await(() -> PublishTaskManage.INSTANCE.getResourceTaskList("10001").size() == 19);
        assertEquals(19, PublishTaskManage.INSTANCE.getResourceTaskList("10001").size());

        PublishTaskListActivity activity = Robolectric.buildActivity(PublishTaskListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        await(() -> list.getAdapter() != null);
        // The adapter counts one footer after the rows, so 19 resources give 20 items.
        assertEquals("19 rows and the footer", 20, list.getAdapter().getItemCount());
        assertEquals("已选择19个资源", ((TextView) activity.findViewById(R.id.resourceCount)).getText().toString());
        assertTrue(activity.findViewById(R.id.goRelease).isEnabled());
        list.measure(0, 0);
        // The 4000-pixel layout must be tall enough to bind all 19 rows so that name can read
        // every holder.
        list.layout(0, 0, 1080, 4000);
        List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < 19; i++) names.add(name(list, i));
        assertTrue(names.contains("课件1 新名"));
        // 课件20 was taken out by the second pick, and 课件21 was refused when it was first added.
        assertTrue(!names.contains("课件20") && !names.contains("课件21"));
        // the row's delete icon removes it from the cache; the list follows
        String removed = name(list, 0);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.deleteIcon).performClick();
        // After the delete, the adapter holds 18 rows plus the footer, and the store holds 18
        // items.
        await(() -> list.getAdapter().getItemCount() == 19);
        assertEquals(18, PublishTaskManage.INSTANCE.getResourceTaskList("10001").size());
        assertEquals("已选择18个资源", ((TextView) activity.findViewById(R.id.resourceCount)).getText().toString());
        for (Resource r : PublishTaskManage.INSTANCE.getResourceTaskList("10001")) assertTrue(!removed.equals(r.getName()));
    }
}
