/*
 * Robolectric test of a forced app update. A local HTTP server serves a small apk, a stub
 * detection reports a new version to its listeners, and the fragment's dialog is checked for the
 * forced layout. Clicking the positive button downloads the apk into the external cache, and
 * without install permission the user is sent to the unknown-sources settings. Once permission is
 * granted and an installer activity is registered, the settings result leads to an ACTION_VIEW
 * install intent.
 */
package com.lorvavik.appupdate.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lorvavik.appupdate.library.detect.AppUpdateDetection;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppUpdateFragmentTest {

    @Test
    public void forcedUpdateShowsDialogWithoutCancelAndDownloadsApkForInstall() throws Exception {
        final byte[] apk = "apk-bytes".getBytes();
        // Port 0 lets the system pick a free port, which is read back below to build the url.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Every path answers 200 with the same fixed bytes, so the saved file's content can be
            // compared exactly.
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(apk);
            }
        });
        server.start();
        final String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/teacher.apk";

        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        AppUpdateFragment.injectIfNeededIn(activity);
        final AppUpdateFragment fragment = AppUpdateFragment.get(activity);
        // Stub detection: hasNewVersion passes version "2.0" and the url to every registered
        // listener, then reports that a new version exists.
        AppUpdateDetection detection = new AppUpdateDetection() {
            final List<OnAppUpdateRequestListener> listeners = new ArrayList<>();

            public <T> void addAppUpdateRequestListener(OnAppUpdateRequestListener<T> listener) {
                listeners.add(listener);
            }

            public boolean hasNewVersion(Context context, String packageName, String versionName, int versionCode) {
                for (OnAppUpdateRequestListener listener : listeners) {
                    listener.onAppUpdate("2.0", url);
                }
                return true;
            }
        };
        // as MainActivity does: its listener marks the update forced and sets the message
        detection.addAppUpdateRequestListener(new AppUpdateDetection.OnAppUpdateRequestListener<String>() {
            public void onAppUpdate(String version, String text) {
                fragment.setForceUpdate(true);
                fragment.setUpdateMessage("New version " + version);
            }
        });
        fragment.setAppUpdateDetection(detection);
        fragment.checkAndShowDialog();
        AppUpdateDialogFragment dialog = null;
        // Polls at most 300 rounds, each sleeping 10 ms and draining the main looper, until the
        // fragment holds a child fragment, taken as the dialog.
        for (int i = 0; i < 300 && dialog == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            if (!fragment.getChildFragmentManager().getFragments().isEmpty()) {
                dialog = (AppUpdateDialogFragment) fragment.getChildFragmentManager().getFragments().get(0);
            }
        }
        View view = dialog.getView();
        assertEquals("New version 2.0", ((TextView) view.findViewById(R.id.appUpdateMessage)).getText().toString());
        // A forced update hides the cancel button and makes the dialog non-cancelable.
        assertEquals(View.GONE, view.findViewById(R.id.negativeButton).getVisibility());
        assertFalse(dialog.isCancelable());

        view.findViewById(R.id.positiveButton).performClick();
        // The download is expected in the external cache dir, named by the url's hashCode plus
        // .apk.
        File file = new File(activity.getExternalCacheDir(), url.hashCode() + ".apk");
        String note = activity.getString(R.string.string_install_unknown_apk_note);
        // Waits at most 300 rounds for the install-permission toast, which appears once the
        // download path has run.
        for (int i = 0; i < 300 && !note.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The server is stopped before the asserts, so it is shut down even when one of them
        // fails.
        server.stop(0);
        assertTrue(Files.exists(file.toPath()));
        assertEquals("apk-bytes", new String(Files.readAllBytes(file.toPath())));
        // FileProvider gave the apk a uri; with no install permission the user is sent to settings
        assertEquals(note, ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        // Settings answers "cancelled" even when the user allowed installs there: the install goes on.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        ComponentName installer = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart");
        // Matches a VIEW of the apk MIME type on content uris, so the install intent resolves to
        // the registered installer activity.
        IntentFilter apkViewer = new IntentFilter(Intent.ACTION_VIEW, "application/vnd.android.package-archive");
        apkViewer.addDataScheme("content");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(installer);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(installer, apkViewer);
        // Delivers a cancelled result with request code 100 straight to the fragment.
        fragment.onActivityResult(100, Activity.RESULT_CANCELED, null);
        // getNextStartedActivity returns the next queued start; the settings start was already
        // taken above, so this is the install intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
