/*
 * Opens the magic-mirror tab for the signed-in teacher and checks that the class and directory
 * labels come from the server. When the mirror has no K stored, the directory label falls back to
 * the observatory's last directory. A new K is then picked on the Flutter K-select page through
 * its method channel and handed back to the tab. The label, the "k" entry stored in mirrorChoices
 * and the label on a freshly opened tab must all show it.
 */
package com.lorvavik.prepare.magicmirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.google.gson.JsonObject;
import com.lorvavik.prepare.R;
import com.lorvavik.prepare.catalog.view.FlutterKSelectListActivity;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import server.Backend;
import server.StubServer;

/** The tab shows the teacher's last U and K from the server; a new K is stored there and shown after a restart. */
@RunWith(RobolectricTestRunner.class)
public class MirrorLastUKTest {

    @Test
    public void theTabShowsTheLastUAndKAndKeepsANewK() throws InterruptedException {
        StubServer server = MirrorHost.signIn();
        MagicMirrorTabFragment tab = MirrorHost.openTab();
        assertEquals("初一(1)班", MirrorHost.text(tab, R.id.classText));
        // no K of the mirror yet: the observatory's last directory
        assertEquals("1.1 正数和负数", MirrorHost.text(tab, R.id.subjectText));

        // MirrorHost.click idles a second first, since the views let through only one tap per half
        // second.
        MirrorHost.click(tab, R.id.subjectText);
        Intent open = shadowOf(tab.requireActivity()).getNextStartedActivity();
        FlutterKSelectListActivity page = Robolectric.buildActivity(FlutterKSelectListActivity.class, open).setup().get();
        // getDictParm answers with the current selection, which must include the directory the tab
        // shows.
        assertTrue(MirrorHost.call(page, "getDictParm", null).toString().contains("1.1 正数和负数"));
        // The pick is nested three deep: the book with systemId and name, its chapter, and the
        // section whose name the tab then shows.
        Map<String, Object> third = new HashMap<>(), second = new HashMap<>(), picked = new HashMap<>();
        third.put("id", "121");
        third.put("name", "2.1 整式");
        second.put("id", "12");
        second.put("name", "第二章 整式的加减");
        second.put("children", third);
        picked.put("systemId", "1");
        picked.put("name", "人教版 七年级上册");
        picked.put("children", second);
        MirrorHost.call(page, "updateSelectedKRecord", picked);
        // Robolectric doesn't deliver results by itself, so receiveResult passes the page's result
        // code and intent to the tab's activity.
        shadowOf(tab.requireActivity()).receiveResult(open, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertEquals("2.1 整式", MirrorHost.text(tab, R.id.subjectText));

        // Storing the K is asynchronous, so the test waits until the first mirrorChoices entry has
        // "k" before opening a new tab to see it reloaded.
        JsonObject stored = server.list("mirrorChoices").get(0).getAsJsonObject();
        Backend.await(() -> stored.has("k"));
        assertEquals("2.1 整式", MirrorHost.text(MirrorHost.openTab(), R.id.subjectText));
    }
}
