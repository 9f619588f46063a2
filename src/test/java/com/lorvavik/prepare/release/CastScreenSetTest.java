/*
 * Checks that the cast-screen help opens through its intent action and loads the projection page
 * for the device maker into its WebView. It then fetches that page from StubServer and checks that
 * it holds the expected step. The maker is forced before the activity starts, and the URL carries
 * it lower-cased as the platform parameter.
 */
package com.lorvavik.prepare.release;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.webkit.WebView;

import com.lorvavik.prepare.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import server.Backend;
import server.StubServer;

/** The cast-screen help (act.CastScreenSetActivity) loads the projection page, with the phone's maker, from the server. */
@RunWith(RobolectricTestRunner.class)
public class CastScreenSetTest {

    @Test
    public void loadsTheProjectionStepsForThePhonesMaker() throws Exception {
        StubServer server = Backend.use();
        // Build.MANUFACTURER is a static final field, so reflection is needed to set it, and it
        // must be set before setup() because the activity builds the URL from it.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "HUAWEI");
        Intent open = new Intent("act.CastScreenSetActivity").setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Resolving the implicit action through the package manager proves that the manifest maps
        // it to CastScreenSetActivity, not only that the class can be built directly.
        assertEquals(CastScreenSetActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(open, 0).activityInfo.name);
        CastScreenSetActivity cast = Robolectric.buildActivity(CastScreenSetActivity.class, open).setup().get();
        String url = shadowOf((WebView) cast.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals(server.baseUrl() + "teacher-h5/page/projection.html?platform=huawei", url);
        // Fetching the URL over the network proves that the server answers the exact path and
        // query the activity built, beyond the string comparison above.
        try (Response page = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            String html = page.body().string();
            assertTrue(html, html.contains("<li>点击“无线投屏”</li>"));
        }
    }
}
