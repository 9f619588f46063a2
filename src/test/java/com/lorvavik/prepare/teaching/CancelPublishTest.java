/*
 * Drives a real BaseTeachSubFragment inside a bare activity against the StubServer from Backend,
 * with two tasks seeded for class 3102, and waits on the UI through Backend.await. The view
 * helpers walk the live hierarchy and keep only views that are shown, so the assertions see what a
 * user would see. The test cancels the first row through its menu and reason dialog, and checks
 * that the server no longer holds task 7101 and that 7102 becomes the first row. It then marks the
 * remaining task expired on the server and expects the refusal toast.
 */
package com.lorvavik.prepare.teaching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvavik.prepare.R;
import com.lorvavik.prepare.task.TaskHistoryTest;
import com.lorvavik.prepare.teaching.bean.TeachPublishReqBean;
import com.lorvavik.prepare.teaching.sub.BaseTeachSubFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.Backend;
import server.StubServer;

/** Cancel a publish from a class's history: the server's reasons, the cancel itself, and 310034. */
@RunWith(RobolectricTestRunner.class)
public class CancelPublishTest {

    /**
     * Depth-first walk that collects every shown view with the id, parents before children. A view
     * that is not shown is skipped, and its children are still visited, but isShown also checks
     * ancestors, so they fail the test as well.
     */
    private static void find(View v, int id, List<View> out) {
        if (v.getId() == id && v.isShown()) out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), id, out);
    }

    /**
     * Returns the first match in depth-first order, which for a list is the view in the topmost
     * row, or null when none is shown.
     */
    private static View first(View root, int id) {
        List<View> out = new ArrayList<>();
        find(root, id, out);
        return out.isEmpty() ? null : out.get(0);
    }

    /** The title of the first row shown, "" before the list shows. */
    private static String firstTitle(View root) {
        View t = first(root, R.id.tv_teach_title);
        return t == null ? "" : ((TextView) t).getText().toString();
    }

    /**
     * Clicking the icon is expected to open a popup menu. Clicking the popup's whole content view
     * then acts as the tap on the menu entry. Robolectric records the latest PopupWindow for the
     * application, which is how the popup is found.
     */
    private static void openMenuAndTap(View icon) {
        icon.performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick();
    }

    @Test
    public void showsTheReasonsCancelsAndRefusesAnEndedTask() throws Exception {
        StubServer server = Backend.use();
        Backend.signIn(server);
        server.list("tasks").add(TaskHistoryTest.task(7101, "整式 预习", 8, 1893456000000L));
        server.list("tasks").add(TaskHistoryTest.task(7102, "整式 作业", 6, 1893456000000L));

        TeachPublishReqBean req = new TeachPublishReqBean();
        req.setTargetId("3102");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        BaseTeachSubFragment page = (BaseTeachSubFragment) BaseTeachSubFragment.Companion.newInstance(req);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        page.notifyLoadData();
        View root = host.findViewById(android.R.id.content);
        // Rows load asynchronously from the server, so the test waits until the first row's title
        // names task 7101 before it touches the row.
        Backend.await(() -> firstTitle(root).contains("整式 预习"));

        openMenuAndTap(first(root, R.id.iv_cancel_publish));
        // The dialog may appear only after a server round trip. Waiting for its container as well
        // ensures the reasons are inflated before the loop reads them.
        Backend.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.container) != null);
        Dialog reasons = ShadowDialog.getLatestDialog();
        ViewGroup container = reasons.findViewById(R.id.container);
        List<String> shown = new ArrayList<>();
        // Each child of the container is one reason row, and its label is read from the row's text
        // view in order.
        for (int i = 0; i < container.getChildCount(); i++) shown.add(((TextView) container.getChildAt(i).findViewById(R.id.text)).getText().toString());
        assertEquals(List.of("发布错了班级", "发布错了资源", "其他原因"), shown);
        // Picks the third reason and confirms. The cancel request and the list reload follow, so
        // the next wait is for task 7102 to become the first row.
        container.getChildAt(2).performClick();
        reasons.findViewById(R.id.confirm).performClick();
        Backend.await(() -> firstTitle(root).contains("整式 作业"));
        assertFalse(reasons.isShowing());
        assertTrue(firstTitle(root).contains("整式 作业"));
        // Reads the server's store while holding the lock on server.db, because requests are
        // handled off the test thread. Task 7101's id must no longer appear anywhere in the
        // serialized list.
        synchronized (server.db) { assertFalse(server.gson.toJson(server.list("tasks")).contains("7101")); }

        // The other task ends after the list was loaded: the server refuses with 310034.
        synchronized (server.db) { server.list("tasks").get(server.list("tasks").size() - 1).getAsJsonObject().addProperty("isExpired", true); }
        // The list is not reloaded after the expiry, so the row still offers cancel, and the
        // refusal can only come from the server's answer.
        openMenuAndTap(first(root, R.id.iv_cancel_publish));
        Backend.await(() -> ShadowToast.getLatestToast() != null && "已截止的任务不能撤回".contentEquals(toastText()));
        assertEquals("已截止的任务不能撤回", toastText());
    }

    /**
     * The toast uses the widgets library's layout, so its text is read from the toastContent view
     * rather than from a plain toast message.
     */
    private static CharSequence toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(com.lorvavik.teacher.phone.widgets.library.R.id.toastContent)).getText();
    }
}
