/*
 * Robolectric tests of the download manager against a local HTTP server. The server sends a
 * 30000-byte body, honours a Range start and always reports ETag v1. Each test downloads through a
 * helper that drains the main looper until success or failure arrives. partial seeds a 10000-byte
 * file and its meta row, which drives the resume and changed-content cases. A full download, a
 * ranged resume and an ETag mismatch are covered.
 */
package com.lorvavik.downloadlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.lorvavik.downloadlib.exception.FileCorruptedException;
import com.lorvavik.downloadlib.meta.MetaEntity;
import com.lorvavik.downloadlib.meta.MetaModel;
import com.lorvavik.downloadlib.meta.MetaSqliteStorage;
import com.lorvavik.downloadlib.utils.MiscUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadManagerTest {

    /**
     * Refilled in setUp with i*7 per byte, so any misplaced byte changes the content.
     */
    private static final byte[] BODY = new byte[30000];
    private HttpServer server;
    /**
     * Written on the server's thread and read on the test thread, hence volatile.
     */
    private volatile String lastRange;
    private File folder;
    private MetaSqliteStorage storage;

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < BODY.length; i++) BODY[i] = (byte) (i * 7);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            lastRange = range;
            // Takes the start offset between "bytes=" and the dash: for bytes=10000-30000, the
            // substring from index 6 up to the dash is 10000.
            int from = range == null ? 0 : Integer.parseInt(range.substring(6, range.indexOf('-')));
            exchange.getResponseHeaders().add("ETag", "v1");
            // A ranged request gets 206 and only the rest of the body, e.g. 30000 - 10000 = 20000
            // bytes; a request without Range gets 200 and the whole body.
            exchange.sendResponseHeaders(range == null ? 200 : 206, BODY.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(BODY, from, BODY.length - from);
            }
        });
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        folder = new File(app.getCacheDir(), "document");
        storage = new MetaSqliteStorage(app);
        // as TeacherApplication.initDownload sets it up
        DownloadManager.getInstance().init(new DownloadParams.Builder(app)
                .setConnectTimeOutMs(15000).setReadTimeOutMs(15000)
                .setMetaStorage(storage).setCacheFolder(folder).build());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/files/" + name;
    }

    /** Starts the download and runs the main looper until it ends; returns the success meta or the failure. */
    private Object download(String url) throws InterruptedException {
        final Object[] result = new Object[1];
        DownloadManager.getInstance().start(url);
        // onSuccess stores the meta and onFail the throwable, so result holds whichever outcome
        // arrives.
        DownloadManager.getInstance().setDownloadListener(url, new StateListener() {
            public void onDelete(String tag) { }
            public void onStart(MetaModel m) { }
            public void onDownloading(MetaModel m) { }
            public void onStopping(MetaModel m) { }
            public void onStopped(MetaModel m) { }
            public void onSuccess(MetaModel m) { result[0] = m; }
            public void onFail(MetaModel m, Throwable t) { result[0] = t; }
        });
        // At most 500 rounds, each a 10 ms sleep and a main-looper drain; if neither callback
        // fires, null is returned.
        for (int i = 0; i < 500 && result[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }

    private File partial(String url, String eTag) throws Throwable {
        folder.mkdirs();
        // Uses the same name the manager writes, md5 of the url plus .pdf, so this file counts as
        // the partial download.
        File file = new File(folder, MiscUtils.md5(url) + ".pdf");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(BODY, 0, 10000);
        }
        MetaEntity entity = new MetaEntity();
        entity.setUrl(url);
        entity.seteTag(eTag);
        entity.setFile(file.getAbsolutePath());
        // Start 10000 matches the bytes written and total is the body length, so a resume asks for
        // bytes=10000-30000.
        entity.setStart(10000L);
        entity.setTotal((long) BODY.length);
        storage.save(entity);
        return file;
    }

    @Test
    public void downloadsToMd5NamedFileAndRecordsMeta() throws Throwable {
        String url = url("lesson.pdf");
        MetaModel meta = (MetaModel) download(url);
        assertEquals(MiscUtils.md5(url) + ".pdf", meta.getFile().getName());
        assertArrayEquals(BODY, Files.readAllBytes(meta.getFile().toPath()));
        assertEquals(BODY.length, DownloadManager.getInstance().get(url).getTotal());
        assertEquals("v1", storage.get(url).geteTag());
    }

    @Test
    public void resumesPartialFileWithRangeRequest() throws Throwable {
        String url = url("resume.pdf");
        File file = partial(url, "v1");
        MetaModel meta = (MetaModel) download(url);
        // Only the missing tail was requested, and the seeded file was completed in place.
        assertEquals("bytes=10000-30000", lastRange);
        assertEquals(file, meta.getFile());
        assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void changedContentIsReportedAsCorrupted() throws Throwable {
        String url = url("changed.pdf");
        // The seeded ETag v0 differs from the server's v1, so the partial data cannot be resumed
        // and the download fails.
        partial(url, "v0");
        Object result = download(url);
        assertTrue(String.valueOf(result), result instanceof FileCorruptedException);
        assertEquals("File content had changed.", ((Throwable) result).getMessage());
    }
}
