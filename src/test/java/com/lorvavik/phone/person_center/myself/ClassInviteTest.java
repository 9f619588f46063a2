/*
 * Exercises my classes and the class invite share. setUp puts a plain OkHttp client on HttpClient
 * and stores a signed-in teacher01 account with its role removed. The test first asks ShareManager
 * for a QR with an unknown class code and expects the server's refusal toast. It then adds ten
 * copies of the seeded class so MineClassActivity has a page past the first, and loads more once.
 * Finally it opens the first class row and picks the only share target, which saves the QR and
 * closes the dialog. classRow and laidOut force a layout so the RecyclerView's children exist to
 * be searched.
 */
package com.lorvavik.phone.person_center.myself;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.lorvavik.phone.commons.account.AccountManger;
import com.lorvavik.phone.commons.bean.AccountBean;
import com.lorvavik.phone.commons.net.HttpClient;
import com.lorvavik.phone.person_center.R;
import com.lorvavik.phone.person_center.setting.MineClassActivity;
import com.lorvavik.phone.person_center.utils.ShareManager;
import com.lorvavik.phone.person_center.view.ShareDiaLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.WeakReference;
import java.time.Duration;

import okhttp3.OkHttpClient;

import pulltorefresh.recycleview.PullToRefreshRecycleView;
import server.Backend;
import server.StubServer;

/** My classes and the class invite QR against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ClassInviteTest {
    private Application app;
    private StubServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        HttpClient.INSTANCE.setClient(new OkHttpClient());
        server = Backend.use();
        // A signed-in teacher whose stored account has no role yet: A/user/info brings it.
        JsonObject a = server.accountByName("teacher01");
        // accountBean builds the stored-account JSON with a freshly issued token, so requests
        // carry a token the server accepts.
        JsonObject bean = server.accountBean(a, server.issueToken(a));
        // Removing role leaves the stored account without one until the user-info reply fills it.
        bean.remove("role");
        AccountManger.Companion.setAccountInfo(server.gson.fromJson(bean, AccountBean.class));
    }


    /** The first class row (the list also holds the pull header and footer). */
    private static View classRow(RecyclerView list) {
        // Lays the list out on each loop check, then scans the attached children and skips those
        // without a class name, such as the pull header and footer. It returns null while no class
        // row is attached, which the await below relies on.
        for (int i = 0; i < laidOut(list).getChildCount(); i++) if (list.getChildAt(i).findViewById(R.id.tv_class_name) != null) return list.getChildAt(i);
        return null;
    }

    private static RecyclerView laidOut(RecyclerView list) {
        // An exact 1080 by 1920 size is forced so the RecyclerView binds and attaches rows even
        // though nothing draws it.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void unknownClassCodeIsRefusedListedClassOpensShareDialogAndQrIsSaved() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The code WRONG names no class the server knows, so the reply is the refusal asserted
        // below.
        ShareManager.Companion.createQRInfo(new WeakReference<>(host), 3101, "WRONG");
        Backend.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("班级不存在", ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(com.lorvavik.teacher.phone.widgets.library.R.id.toastContent)).getText().toString());

        // Saving the QR to the gallery needs this permission granted on the shadow application.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Twelve classes: a first page of ten, and two more to load.
        for (int i = 1; i <= 10; i++) {
            // deepCopy leaves the seeded class untouched, and the copies take classIds 3201 to
            // 3210.
            JsonObject copy = server.list("classes").get(0).getAsJsonObject().deepCopy();
            copy.addProperty("classId", 3200 + i);
            server.list("classes").add(copy);
        }
        MineClassActivity activity = Robolectric.buildActivity(MineClassActivity.class).setup().get();
        RecyclerView classes = ((PullToRefreshRecycleView) activity.findViewById(R.id.recommendList)).getRefreshView();
        // Loading more at the list's end brings the next page: the two classes past the first ten, each once.
        Backend.await(() -> classes.getAdapter().getItemCount() > 1);
        // Runs main-thread work posted by the first page's reply before its item count is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int shown = classes.getAdapter().getItemCount();
        // Lays the list out in a 600-pixel-high viewport and scrolls to the last shown item,
        // twice, so the list sits at its end before loadMore.
        for (int pass = 0; pass < 2; pass++) {
            classes.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
            classes.layout(0, 0, 1080, 600);
            classes.scrollToPosition(shown - 1);
        }
        ((PullToRefreshRecycleView) activity.findViewById(R.id.recommendList)).loadMore();
        Backend.await(() -> classes.getAdapter().getItemCount() > shown);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly two more rows means the next page added both remaining classes with no
        // duplicates.
        assertEquals(shown + 2, classes.getAdapter().getItemCount());
        // Scrolls back so the first class row is attached for classRow.
        classes.scrollToPosition(0);

        Backend.await(() -> classRow(classes) != null);
        View row = classRow(classes);
        assertEquals("初一初一(1)班", ((TextView) row.findViewById(R.id.tv_class_name)).getText().toString());

        row.performClick();
        Backend.await(() -> ShadowDialog.getLatestDialog() instanceof ShareDiaLog && ShadowDialog.getLatestDialog().isShowing());
        Dialog share = ShadowDialog.getLatestDialog();
        RecyclerView targets = share.findViewById(R.id.share_recyclerView);
        // Waits until the share dialog's target list has laid-out children.
        Backend.await(() -> laidOut(targets).getChildCount() > 0);
        // No WeChat or QQ on the device: only the QR target is offered.
        assertEquals(1, targets.getAdapter().getItemCount());
        assertEquals("二维码", ((TextView) targets.getChildAt(0).findViewById(R.id.tv_share_name)).getText().toString());
        targets.getChildAt(0).performClick();
        // Runs the save and dismissal posted by the click before the toast and dialog are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("二维码已下载到相册", ShadowToast.getTextOfLatestToast());
        assertFalse(share.isShowing());
    }
}
