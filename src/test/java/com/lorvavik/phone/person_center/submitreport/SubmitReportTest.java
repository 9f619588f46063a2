/*
 * Opens SubmitReportActivity for one task's answer-card exercise and checks the handed-in and
 * missing tabs and lists. It then walks the add-menu dialog to the camera intent and to
 * AnswerCardStatusActivity, whose first handed-in row opens ImageShowActivity with its photos.
 * setUp gives HttpClient a fresh OkHttpClient and signs into the server before each test. The tab
 * helper reads a tab's custom label, and the list helper forces a layout on a refresh list so its
 * rows exist to read.
 */
package com.lorvavik.phone.person_center.submitreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.lorvavik.phone.commons.net.HttpClient;
import com.lorvavik.phone.person_center.R;
import com.lorvavik.phone.person_center.submitreport.view.AnswerCardStatusActivity;
import com.lorvavik.phone.person_center.submitreport.view.ImageShowActivity;
import com.lorvavik.phone.person_center.submitreport.view.SubmitReportActivity;
import com.lzy.okgo.OkGo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import okhttp3.OkHttpClient;
import pulltorefresh.recycleview.PullToRefreshRecycleView;
import server.Backend;
import server.StubServer;

/** Task report, its answer-card dialog and the card status screen against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SubmitReportTest {
    /**
     * Intents in this test are read from the application's shadow, which records the starts made
     * from dialogs and pages.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // HttpClient gets a new OkHttpClient before the server is chosen and signed into.
        HttpClient.INSTANCE.setClient(new OkHttpClient());
        StubServer server = Backend.use();
        Backend.signIn(server);
    }

    @Test
    public void reportThenAnswerCardDialogLeadsToScanAndToStatusWhosePhotosOpen() throws Exception {
        // The report screen as task detail opens it for task 7001's answer-card exercise; the server answers
        // at once, before the pager has made its pages.
        OkGo.getInstance().setOkHttpClient(new OkHttpClient());
        // res_id goes in as the int 1004 and comes back as the string 1004 on the camera intent.
        Intent intent = new Intent("oktphone.person.center.submit.report")
                .putExtra("publish_id", "7001").putExtra("res_id", 1004).putExtra("res_type", 2)
                .putExtra("file_type", "pdf").putExtra("answer_flag", true);
        // Only create runs here; start, resume and visible follow once the first tab shows a
        // count.
        ActivityController<SubmitReportActivity> screen = Robolectric.buildActivity(SubmitReportActivity.class, intent).create();
        SubmitReportActivity activity = screen.get();
        TabLayout tabs = activity.findViewById(R.id.srTabLayout);
        // The tab label gains a parenthesised count only once the report has arrived.
        Backend.await(() -> tab(tabs, 0).contains("("));
        screen.start().resume().visible();

        // Who handed in, who did not.
        assertEquals("已提交(2)", tab(tabs, 0));
        assertEquals("未提交(1)", tab(tabs, 1));
        // Fragment 0 holds the handed-in list and fragment 1 the missing one; each list is read
        // after a forced layout.
        assertEquals(2, list(activity.getFragments().get(0).requireView(), R.id.rvReport).getAdapter().getItemCount());
        assertEquals("张伟", ((TextView) list(activity.getFragments().get(1).requireView(), R.id.rvReport).getChildAt(0)
                .findViewById(R.id.tvStu)).getText().toString());
        // One handed-in card is new: the menu's red dot shows, and the dialog's.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.msgRedPoint).getVisibility());
        // The add menu opens the answer-card dialog, taken as the latest dialog.
        activity.findViewById(R.id.addMenuView).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ivRed).getVisibility());

        // The card's page count goes to the camera screen.
        dialog.findViewById(R.id.flTakeCamera).performClick();
        // The wait is on the dialog closing; the camera intent is read only after.
        Backend.await(() -> !dialog.isShowing());
        Intent scan = shadowOf(app).getNextStartedActivity();
        assertEquals("oktphone.person.ocr.tack.pic.sdk", scan.getAction());
        // count is the card's page count; 0 is what a missing extra would give.
        assertEquals(2, scan.getIntExtra("count", 0));
        assertEquals("1004", scan.getStringExtra("resId"));
        // Closing the dialog clears the red dot.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.msgRedPoint).getVisibility());

        // The handed-in cards, each opening its photos.
        activity.findViewById(R.id.addMenuView).performClick();
        // Reopening the menu gives a new latest dialog; its look-answer entry starts the status
        // screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.flLookAnswer).performClick();
        Intent status = shadowOf(app).getNextStartedActivity();
        AnswerCardStatusActivity cards = Robolectric.buildActivity(AnswerCardStatusActivity.class, status).setup().get();
        View page = cards.getFragments().get(0).requireView();
        // Waits for exactly two handed-in rows, the same number the report tab showed.
        Backend.await(() -> list(page, R.id.finishRV).getAdapter().getItemCount() == 2);
        RecyclerView handedIn = list(page, R.id.finishRV);
        assertEquals("李雷", ((TextView) handedIn.getChildAt(0).findViewById(R.id.tvStu)).getText().toString());
        handedIn.getChildAt(0).findViewById(R.id.rlContainer).performClick();
        Intent photos = shadowOf(app).getNextStartedActivity();
        assertEquals(ImageShowActivity.class.getName(), photos.getComponent().getClassName());
        // pics arrives as a serializable ArrayList; two photos here, so the title reads 1/2.
        assertEquals(2, ((ArrayList<?>) photos.getSerializableExtra("pics")).size());
        ImageShowActivity show = Robolectric.buildActivity(ImageShowActivity.class, photos).setup().get();
        assertEquals("第1份 1/2", ((TextView) show.findViewById(R.id.picTitle)).getText().toString());
        // Drains the remaining main-looper tasks before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads tabFinishFlagTv from the tab's custom view; index i must be an existing tab that has a
     * custom view.
     */
    static String tab(TabLayout tabs, int i) {
        return ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tabFinishFlagTv)).getText().toString();
    }

    /**
     * The RecyclerView sits inside a PullToRefreshRecycleView; measuring and laying it out at 1080
     * x 1920 makes it bind rows so getChildAt returns them.
     */
    static RecyclerView list(View page, int id) {
        RecyclerView list = ((PullToRefreshRecycleView) page.findViewById(id)).getRefreshView();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }
}
