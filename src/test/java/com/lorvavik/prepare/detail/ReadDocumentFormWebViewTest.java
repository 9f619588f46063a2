/*
 * Builds the in-class document screen for a resource with resType 3 and fromType 2 and waits until
 * its WebView has loaded a URL. That URL must be the office-viewer prefix followed by the stub
 * server's document file URL, which the screen builds from the fetched detail.
 */
package com.lorvavik.prepare.detail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.lorvavik.phone.commons.resource.ResourceUtil;
import com.lorvavik.phone.commons.resource.beans.Resource;
import com.lorvavik.prepare.R;
import com.lzy.okgo.OkGo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import okhttp3.OkHttpClient;
import server.Backend;
import server.StubServer;

/** The in-class document page builds the office-viewer URL from the detail. */
@RunWith(RobolectricTestRunner.class)
public class ReadDocumentFormWebViewTest {

    @Test
    public void inClassDocumentOpensTheOfficeViewer() throws Exception {
        StubServer server = Backend.use();
        Backend.signIn(server);
        // Installs a plain OkHttpClient as OkGo's shared client before the activity starts,
        // because the screen's detail request goes through OkGo.
        OkGo.getInstance().setOkHttpClient(new OkHttpClient());
        Resource document = new Resource();
        document.setResId("2002");
        document.setResType(3);
        document.setFromType(2);
        ReadDocumentFormWebViewActivity screen = Robolectric.buildActivity(ReadDocumentFormWebViewActivity.class,
                ResourceUtil.INSTANCE.getResourceDetailIntent(document, false)).setup().get();
        WebView web = screen.findViewById(R.id.webView);
        // The URL is loaded only after the asynchronous detail answer arrives, so the test polls
        // until some URL exists instead of asserting right after setup.
        Backend.await(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals(ResourceUtil.OpenResourceURL.OWA_ADDRESS + server.baseUrl() + "files/document.pdf", shadowOf(web).getLastLoadedUrl());
    }
}
