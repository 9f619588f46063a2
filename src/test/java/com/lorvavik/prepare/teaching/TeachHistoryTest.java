package com.lorvavik.prepare.teaching;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.lorvavik.phone.commons.net.callback.ModelListener;
import com.lorvavik.phone.commons.net.exception.ApiException;
import com.lorvavik.phone.commons.net.exception.ServerException;
import com.lorvavik.phone.commons.net.urls.HostType;
import com.lorvavik.phone.commons.net.urls.HostTypeStorage;
import com.lorvavik.phone.commons.net.urls.LocalHostUrlStorage;
import com.lorvavik.phone.commons.widgets.Ext;
import com.lorvavik.prepare.teaching.bean.TeachPublishHistoryResBean;
import com.lorvavik.prepare.teaching.bean.TeachPublishReqBean;
import com.lorvavik.prepare.teaching.sub.TeachModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import server.StubServer;

/** J26: the publish history of one class, per tab (sceneType), from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TeachHistoryTest {
    private StubServer server;

    @Before
    public void setUp() {
        Ext.application = RuntimeEnvironment.getApplication();
        com.lorvavik.cache.OkayCache.INSTANCE.init(RuntimeEnvironment.getApplication());
        server = StubServer.start(new File("stubs/server/seed.json"));
        HostTypeStorage.INSTANCE.save(HostType.INSTANCE.getQA_DEV());
        LocalHostUrlStorage.INSTANCE.save(HostType.INSTANCE.getQA_DEV(), server.baseUrl(), server.baseUrl(), server.baseUrl());
    }

    @After
    public void tearDown() { server.stop(); }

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
        long end = System.currentTimeMillis() + 10000;
        while (got.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return got.get();
    }

    @Test
    public void listsTheClassHistoryAndFiltersByTab() throws Exception {
        assertEquals(2, load(0).list.size());
        TeachPublishHistoryResBean preview = load(8);
        assertEquals(1, preview.list.size());
        assertEquals("有理数 预习", preview.list.get(0).name);
        assertEquals("正数和负数 教学课件", preview.list.get(0).resList.get(0).resName);
    }
}
