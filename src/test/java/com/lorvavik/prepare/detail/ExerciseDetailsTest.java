/*
 * Checks with Robolectric that the exercise detail screen, started from the resource-detail intent
 * for a type-2 resource, loads the stub server's exercise page with the resource id and type in
 * the query. It also checks the "okController" JavaScript bridge: getToken returns the signed-in
 * token for the server's page and an empty string once a foreign URL is loaded. An activity
 * started with an empty Intent must finish at once.
 */
package com.lorvavik.prepare.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.lorvavik.phone.commons.resource.ResourceUtil;
import com.lorvavik.phone.commons.resource.beans.Resource;
import com.lorvavik.prepare.R;
import com.lorvavik.prepare.commons.BaseWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.Backend;
import server.StubServer;

/** The exercise page loads its URL with the okController bridge answering getToken to the app's own pages. */
@RunWith(RobolectricTestRunner.class)
public class ExerciseDetailsTest {

    @Test
    public void exercisePageLoadsWithTokenBridge() {
        // Backend.use supplies the stub server whose baseUrl prefixes the expected URL. Signing in
        // before the screen is built gives the bridge a token to hand out.
        StubServer server = Backend.use();
        String token = Backend.signIn(server);
        Resource exercise = new Resource();
        exercise.setResId("2001");
        exercise.setResType(2);
        ExerciseDetailsActivity screen = Robolectric.buildActivity(ExerciseDetailsActivity.class,
                ResourceUtil.INSTANCE.getResourceDetailIntent(exercise, false)).setup().get();
        // BaseWebView wraps the real WebView, and getView unwraps it so the Robolectric shadow can
        // report the last loaded URL and the registered interfaces.
        WebView web = (WebView) ((BaseWebView) screen.findViewById(R.id.webView)).getView();
        assertEquals(server.baseUrl() + "teacher-h5/page/exercise.html?resId=2001&resType=2", shadowOf(web).getLastLoadedUrl());
        ExerciseJavaScrip bridge = (ExerciseJavaScrip) shadowOf(web).getJavascriptInterface("okController");
        assertEquals(token, bridge.getToken());
        // Loading a URL of another origin changes the WebView's current page, so the bridge's next
        // getToken answer is judged against that origin.
        web.loadUrl("https://elsewhere.example/page.html");
        assertEquals("a page of another origin gets no token", "", bridge.getToken());

        // Started with no resource, the page closes instead of failing.
        assertTrue(Robolectric.buildActivity(ExerciseDetailsActivity.class, new Intent()).setup().get().isFinishing());
    }
}
