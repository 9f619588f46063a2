/*
 * Stores chapter 11 as the mirror's K and marks the package "r1003" as a favourite in the server's
 * resources. It then opens the tab's package page (pager index 3, type 3), waits for its single
 * row and clicks it. The started intent carries resId "1003" and opens
 * MagicMirrorPackageDetailActivity, which lists two lessons. Checking the first lesson puts
 * resource 1001 into MSelectedResources, whose count becomes one.
 */
package com.lorvavik.prepare.magicmirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorvavik.prepare.R;
import com.lorvavik.prepare.magicmirror.dat.MSelectedResources;
import com.lorvavik.prepare.magicmirror.detail.MagicMirrorPackageDetailActivity;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import server.Backend;
import server.StubServer;

/** A course package of the list opens its detail page with its lessons; checking one counts in the selection. */
@RunWith(RobolectricTestRunner.class)
public class MirrorPackageDetailTest {

    @Test
    public void aPackageOpensItsDetailWithItsLessons() throws InterruptedException {
        StubServer server = MirrorHost.signIn();
        // the chapter as the mirror's K, and the chapter's package a favourite
        server.list("mirrorChoices").get(0).getAsJsonObject().add("k", JsonParser.parseString(
                "{\"systemId\":\"1\",\"name\":\"人教版 七年级上册\",\"children\":{\"id\":\"11\",\"name\":\"第一章 有理数\"}}"));
        // Server entries use the prefixed id "r1003", while the app's intent carries "1003".
        for (com.google.gson.JsonElement e : server.list("resources"))
            if (e.getAsJsonObject().get("resId").getAsString().equals("r1003")) e.getAsJsonObject().addProperty("isFavorite", true);
        MagicMirrorTabFragment tab = MirrorHost.openTab();
        assertEquals("第一章 有理数", MirrorHost.text(tab, R.id.subjectText));
        ((androidx.viewpager.widget.ViewPager) tab.requireView().findViewById(R.id.viewPager)).setCurrentItem(3);
        RecyclerView packages = MirrorResourceListTest.rows(tab, 3);
        // Waits for the package list to load its one row before idling and clicking.
        Backend.await(() -> MirrorResourceListTest.count(packages) == 1);
        // The idle passes the one-tap-per-half-second throttle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        packages.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent open = shadowOf(tab.requireActivity()).getNextStartedActivity();
        assertEquals("1003", open.getStringExtra("resId"));
        MagicMirrorPackageDetailActivity detail = Robolectric.buildActivity(MagicMirrorPackageDetailActivity.class, open).setup().get();
        RecyclerView lessons = detail.findViewById(R.id.recyclerView);
        // Lessons load asynchronously, so the test waits for both before reading the first row.
        Backend.await(() -> lessons.getAdapter().getItemCount() == 2);
        // Another idle passes the tap throttle before the checkbox click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("正数和负数 教学课件", ((TextView) lessons.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.name)).getText().toString());
        lessons.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.checkboxImage).performClick();
        // The selection is keyed by the numeric id, so the lesson checked here is 1001L.
        assertTrue(MSelectedResources.INSTANCE.selected(1001L));
        assertEquals(1, MSelectedResources.INSTANCE.count());
    }
}
