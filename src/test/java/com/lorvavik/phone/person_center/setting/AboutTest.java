/*
 * Signs in, opens About from the teacher settings and checks the version text, then asks for an
 * update and reads the update dialog's message. Last it opens the privacy agreement page and
 * fetches that page's URL over real HTTP. The next helper consumes the intent an activity started
 * last, checks its target class and builds that activity, so each step relies on the previous tap
 * having started exactly that screen.
 */
package com.lorvavik.phone.person_center.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import com.lorvavik.appupdate.library.AppUpdateFragment;
import com.lorvavik.phone.commons.views.webview.PrivacyProtocolWebBrowserActivity;
import com.lorvavik.phone.person_center.R;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import server.Backend;
import server.StubServer;

/** Settings -> about shows the version, finds the update, and opens the agreement pages from the server. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    /**
     * Consumes the started intent; with none pending, getNextStartedActivity gives null and
     * getComponent throws.
     */
    private static <T extends AppCompatActivity> T next(AppCompatActivity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void aboutShowsTheVersionFindsTheUpdateAndOpensTheAgreementPages() throws Exception {
        StubServer server = Backend.use();
        Backend.signIn(server);
        TeacherSettingActivity settings = Robolectric.buildActivity(TeacherSettingActivity.class).setup().get();
        // Its entries take no tap in the first half second of uptime.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settings.findViewById(R.id.aboutUsButton).performClick();
        AboutActivity about = next(settings, AboutActivity.class);
        assertEquals("1.6.6", ((TextView) about.findViewById(R.id.appVersionView)).getText().toString());

        // Idles another second before the update tap, as for the settings entries.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        about.findViewById(R.id.appUpdateButton).performClick();
        // A one-element array lets the lambda hand out the found fragment, since captured locals
        // must be effectively final.
        Fragment[] dialog = new Fragment[1];
        Backend.await(() -> {
            AppUpdateFragment holder = AppUpdateFragment.get(about);
            // The update dialog is hosted as the first child fragment of AppUpdateFragment; the
            // condition holds once that child exists.
            dialog[0] = holder.getChildFragmentManager().getFragments().isEmpty() ? null : holder.getChildFragmentManager().getFragments().get(0);
            return dialog[0] != null;
        });
        Dialog update = ((DialogFragment) dialog[0]).getDialog();
        // The dialog must show the desc field of the update record in the server's db.
        assertEquals(StubServer.s(server.db.getAsJsonObject("update"), "desc"),
                ((TextView) update.findViewById(com.lorvavik.appupdate.library.R.id.appUpdateMessage)).getText().toString());

        about.findViewById(R.id.privacy_protocol_item).performClick();
        PrivacyProtocolWebBrowserActivity page = next(about, PrivacyProtocolWebBrowserActivity.class);
        String url = shadowOf(page.webView).getLastLoadedUrl();
        // The page must load the server's user agreement path with config_sign PRIVACY_PROTOCOL;
        // the URL is the failure message.
        assertTrue(url, url.startsWith(server.baseUrl() + "plusapi/pages/useragreement?config_sign=PRIVACY_PROTOCOL"));
        // A real request to the same URL checks that the server answers 200 with HTML holding the
        // agreement title.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        String html = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(html.contains(StubServer.s(server.db.getAsJsonObject("agreement"), "title")));
    }
}
