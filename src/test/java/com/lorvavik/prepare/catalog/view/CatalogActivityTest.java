/*
 * Hosts the observatory tab fragment and opens CatalogActivity from its title bar. It picks a
 * system, a chapter and a section, then hands the catalogue's result back to the tab by hand. It
 * checks the tab's refreshed resource list and the catalogue stored for user 10001, then opens the
 * catalogue for an unknown system and expects the error view.
 */
package com.lorvavik.prepare.catalog.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvavik.prepare.R;
import com.lorvavik.prepare.beans.LastSelectedCatalogBean;
import com.lorvavik.prepare.commons.KnowledgeLocalModel;
import com.lorvavik.prepare.recommend.ObserveHost;
import com.lorvavik.prepare.recommend.ObserveTabFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import server.Backend;

/** The observatory tab opens the catalogue picker; the chosen directory comes back, is stored and listed. */
@RunWith(RobolectricTestRunner.class)
public class CatalogActivityTest {

    /** Scrolls the level list to the row that shows name and clicks it. */
    private static void clickRow(RecyclerView levels, String name) {
        // Scrolls to each adapter position in turn and idles so that the RecyclerView lays out
        // rows there, then searches only the attached children. It throws AssertionError once
        // every position has been tried without a match.
        for (int p = 0; p < levels.getAdapter().getItemCount(); p++) {
            levels.scrollToPosition(p);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            for (int i = 0; i < levels.getChildCount(); i++) {
                View row = levels.getChildAt(i);
                if (ObserveHost.texts(row, R.id.tv_content).contains(name)) {
                    // The click goes to rl_container, not to the row itself.
                    row.findViewById(R.id.rl_container).performClick();
                    shadowOf(android.os.Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void pickedDirectoryReturnsToTheTabAndIsListed() throws Exception {
        ObserveHost.signIn();
        AppCompatActivity tab = ObserveHost.host(ObserveTabFragment.Companion.newInstance());
        View root = tab.findViewById(android.R.id.content);
        // Waits for the tab's first resource list, so its initial request is done before the
        // picker opens.
        Backend.await(() -> !ObserveHost.texts(root, R.id.res_name_tv).isEmpty());

        tab.findViewById(R.id.titleBar).performClick();
        // The title bar starts the picker for a result; this intent is used both to build the
        // picker and to return its result.
        Intent open = shadowOf(tab).getNextStartedActivityForResult().intent;
        assertEquals(CatalogActivity.class.getName(), open.getComponent().getClassName());

        CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class, open).setup().get();
        RecyclerView levels = catalog.findViewById(R.id.rv_levels);
        // Waits for the adapter and at least one laid-out level row.
        Backend.await(() -> levels.getAdapter() != null && levels.getChildCount() > 0);
        assertEquals("人教版 七年级上册", ((TextView) catalog.findViewById(R.id.k_title)).getText().toString());
        // the systems come from list_system_index
        catalog.findViewById(R.id.k_title).performClick();
        // Clicking the title shows the system chooser once the systems have loaded.
        Backend.await(() -> catalog.findViewById(R.id.rl_k_container).isShown());
        assertEquals(List.of("人教版 七年级上册"), ObserveHost.texts(catalog.findViewById(R.id.rv_klist), R.id.tv_k_content));
        catalog.findViewById(R.id.rl_k_container).performClick();

        clickRow(levels, "第二章 整式的加减");
        clickRow(levels, "2.1 整式");
        assertTrue(catalog.isFinishing());
        // Robolectric does not pass results between separately built activities, so the result is
        // delivered to the tab by hand.
        shadowOf(tab).receiveResult(open, Activity.RESULT_OK, shadowOf(catalog).getResultIntent());

        Backend.await(() -> ObserveHost.texts(root, R.id.res_name_tv).contains("整式 教学课件"));
        assertEquals(List.of("整式 教学课件"), ObserveHost.texts(root, R.id.res_name_tv));
        LastSelectedCatalogBean stored = new KnowledgeLocalModel().getLastKnowledgeCatalog("10001");
        // The stored bean nests chapter and then section; 121 is the id at the section level.
        assertEquals("121", stored.getChildren().getChildren().getId());

        // a system the server doesn't know: the refused request shows the error view
        LastSelectedCatalogBean unknown = new LastSelectedCatalogBean();
        unknown.setSystemId("99");
        unknown.setName("?");
        // The activity is built without the tab and reads its starting catalogue from the CATALOG
        // extra.
        Intent refused = new Intent().putExtra(CatalogActivity.Companion.getCATALOG(), unknown);
        CatalogActivity failed = Robolectric.buildActivity(CatalogActivity.class, refused).setup().get();
        Backend.await(() -> failed.findViewById(R.id.errorLayout).isShown());
        assertTrue(failed.findViewById(R.id.errorLayout).isShown());
        // The level list stays hidden while the error view shows.
        assertTrue(!failed.findViewById(R.id.rv_levels).isShown());
    }
}
