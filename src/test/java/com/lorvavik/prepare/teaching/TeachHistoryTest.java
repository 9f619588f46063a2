/*
 * Checks the publish history of class 3101 in two ways. One path calls TeachModel.loadTeachTask
 * directly and polls the main looper until the remote callback fires. The other runs
 * BaseTeachSubFragment in a themed activity and reruns it after the activity is recreated. Before
 * each test, setUp gives Ext and OkayCache the current application and selects the server through
 * Backend.use. The assertions expect 2 items for sceneType 0 and 1 item for sceneType 8.
 */
package com.lorvavik.prepare.teaching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvavik.phone.commons.net.callback.ModelListener;
import com.lorvavik.phone.commons.net.exception.ApiException;
import com.lorvavik.phone.commons.net.exception.ServerException;
import com.lorvavik.phone.commons.widgets.Ext;
import com.lorvavik.prepare.R;
import com.lorvavik.prepare.teaching.bean.TeachPublishHistoryResBean;
import com.lorvavik.prepare.teaching.bean.TeachPublishReqBean;
import com.lorvavik.prepare.teaching.sub.BaseTeachSubFragment;
import com.lorvavik.prepare.teaching.sub.TeachModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import server.Backend;
import server.StubServer;

/** The publish history of one class, per tab (sceneType), from the stand-in server, and its list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TeachHistoryTest {
    /**
     * Chosen per test in setUp; load issues its token against this server for the account
     * teacher01.
     */
    private StubServer server;

    @Before
    public void setUp() {
        // Set again in every test because Robolectric creates a fresh application for each test
        // method.
        Ext.application = RuntimeEnvironment.getApplication();
        com.lorvavik.cache.OkayCache.INSTANCE.init(RuntimeEnvironment.getApplication());
        server = Backend.use();
    }

    /**
     * Loads one tab's history for target 3101 and returns it, or null if nothing arrives within 10
     * seconds. Both failure callbacks throw, so an API or server error fails the test instead of
     * leaving got empty. localSuccess is ignored, so only the server's answer counts.
     */
    private TeachPublishHistoryResBean load(int sceneType) throws InterruptedException {
        TeachPublishReqBean req = new TeachPublishReqBean();
        req.setTargetId("3101");
        req.setSceneType(sceneType);
        AtomicReference<TeachPublishHistoryResBean> got = new AtomicReference<>();
        new TeachModel().loadTeachTask(this, server.issueToken(server.accountByName("teacher01")), req, new ModelListener<TeachPublishHistoryResBean>() {
            @Override public void remoteSuccess(TeachPublishHistoryResBean data) { got.set(data); }
            @Override public void localSuccess(TeachPublishHistoryResBean data) { }
            @Override public void onFailedApi(ApiException e) { throw new AssertionError(e); }
            @Override public void onFailedService(ServerException e) { throw new AssertionError(e); }
        });
        // Polls instead of blocking: a callback posted to the main looper runs only when the
        // paused Robolectric looper is idled, which happens here every 10 ms.
        long end = System.currentTimeMillis() + 10000;
        while (got.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return got.get();
    }

    @Test
    public void listsTheClassHistoryAndFiltersByTab() throws Exception {
        // Tab 0 is expected to return the class's whole history, 2 items, and tab 8 only the one
        // preview item checked below.
        assertEquals(2, load(0).list.size());
        TeachPublishHistoryResBean preview = load(8);
        assertEquals(1, preview.list.size());
        assertEquals("有理数 预习", preview.list.get(0).name);
        assertEquals("正数和负数 教学课件", preview.list.get(0).resList.get(0).resName);
    }

    /** The tab's list draws each history item with a row per resource (item_teach_resource_type), also after a recreate. */
    @Test
    public void historyItemsShowTheirResourceRows() throws Exception {
        // The fragment makes its own requests, so a signed-in session is needed here; load instead
        // passes an explicit token.
        Backend.signIn(server);
        TeachPublishReqBean req = new TeachPublishReqBean();
        req.setTargetId("3101");
        req.setSceneType(8);
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme has to be set before setup so that views inflated during creation resolve the
        // app's attributes.
        controller.get().setTheme(com.lorvavik.phone.teacher.R.style.AppTheme);
        AppCompatActivity host = controller.setup().get();
        BaseTeachSubFragment tab = (BaseTeachSubFragment) BaseTeachSubFragment.Companion.newInstance(req);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        tab.notifyLoadData();
        // The resource row appears only after the history arrives and is bound, so the test waits
        // for it to exist.
        Backend.await(() -> host.findViewById(R.id.tv_resource_text) != null);
        TextView row = host.findViewById(R.id.tv_resource_text);
        assertEquals("正数和负数 教学课件", row.getText().toString());
        assertTrue(row.isShown());

        // recreated by the system, the page still has its tab's request
        AppCompatActivity again = controller.recreate().get();
        // After recreate, the fragment manager restores the tab from saved state as its only
        // fragment. To show the same row again, the tab must still carry target 3101 and sceneType
        // 8 from its arguments.
        BaseTeachSubFragment restored = (BaseTeachSubFragment) again.getSupportFragmentManager().getFragments().get(0);
        // Loading is triggered explicitly, as it was for the first instance.
        restored.notifyLoadData();
        Backend.await(() -> again.findViewById(R.id.tv_resource_text) != null);
        assertEquals("正数和负数 教学课件", ((TextView) again.findViewById(R.id.tv_resource_text)).getText().toString());
    }
}
