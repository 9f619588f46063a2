package com.lorvavik.prepare.detail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.lorvavik.phone.commons.resource.ResourceUtil;
import com.lorvavik.phone.commons.resource.beans.Resource;
import com.lorvavik.prepare.R;
import com.lzy.okgo.OkGo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import server.Backend;

/**
 * The document screen fetches the detail and downloads the file through downloadlib to where the reader opens it;
 * the resource is the seed's courseware as the observatory lists and opens it ("r1001" goes out as 1001).
 */
@RunWith(RobolectricTestRunner.class)
public class ReadDocumentTest {

    @Test
    public void documentIsFetchedAndDownloadedForTheReader() throws Exception {
        Backend.signIn(Backend.use());
        OkGo.getInstance().setOkHttpClient(new OkHttpClient());
        Resource document = new Resource();
        document.setResId("1001");
        document.setResType(1);
        ReadDocumentActivity screen = Robolectric.buildActivity(ReadDocumentActivity.class,
                ResourceUtil.INSTANCE.getResourceDetailIntent(document, false)).setup().get();
        Backend.await(() -> screen.getFilePath() != null);
        assertNotNull("no download reached the reader", screen.getFilePath());
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/document.pdf").toPath()),
                Files.readAllBytes(new File(screen.getFilePath()).toPath()));
        assertTrue(((TextView) screen.findViewById(R.id.name)).getText().toString().contains("正数和负数 教学课件"));
        // Without the X5 reader the file opens in the web viewer, a courseware in its PowerPoint frame.
        WebView web = screen.findViewById(R.id.webView);
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith(ResourceUtil.OpenResourceURL.PPT));
    }
}
