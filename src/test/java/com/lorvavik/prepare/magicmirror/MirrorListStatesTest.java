/*
 * Checks the loading states of the mirror tab's list pages. A stored K for chapter 13, which the
 * server's catalogue lacks at first, makes the courseware page (type 1) show its error view. After
 * the chapter and one resource are added to the server's data, the retry button loads a list of
 * exactly one row. The exercise page (type 2) then shows the empty note.
 */
package com.lorvavik.prepare.magicmirror;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import androidx.fragment.app.Fragment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorvavik.phone.commons.views.fragment.WrapFragment;
import com.lorvavik.prepare.R;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import server.Backend;
import server.StubServer;

/** A list page whose directory the server refuses shows the error view; its retry loads the list; a type with nothing shows the empty note. */
@RunWith(RobolectricTestRunner.class)
public class MirrorListStatesTest {

    /**
     * Treats every child fragment of the tab as a WrapFragment around a MagicMirrorSubFragment and
     * returns the view of the first whose getTabID equals type. If no child has that type, it
     * throws an AssertionError.
     */
    static View page(MagicMirrorTabFragment tab, int type) {
        for (Fragment f : tab.getChildFragmentManager().getFragments()) {
            MagicMirrorSubFragment sub = (MagicMirrorSubFragment) ((WrapFragment) f).getChild();
            if (sub.getTabID() == type) return sub.requireView();
        }
        throw new AssertionError("no page of type " + type);
    }

    @Test
    public void anErrorPageRetriesAndAnEmptyTypeSaysSo() throws InterruptedException {
        StubServer server = MirrorHost.signIn();
        // Stores a K naming chapter "13" before the tab opens, so the first load asks for a
        // directory the catalogue doesn't hold.
        server.list("mirrorChoices").get(0).getAsJsonObject().add("k", JsonParser.parseString(
                "{\"systemId\":\"1\",\"name\":\"人教版 七年级上册\",\"children\":{\"id\":\"13\",\"name\":\"第三章 一元一次方程\"}}"));
        MagicMirrorTabFragment tab = MirrorHost.openTab();
        View courseware = page(tab, 1);
        Backend.await(() -> courseware.findViewById(R.id.errorLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, courseware.findViewById(R.id.errorLayout).getVisibility());

        // the chapter comes to the catalogue with a favourite courseware: retry loads it
        synchronized (server.db) {
            // The catalogue and resource edits are made while holding server.db's monitor, so they
            // land as one change relative to other code locking the same object.
            server.db.getAsJsonArray("catalogue").get(0).getAsJsonObject().getAsJsonArray("index")
                    .add(JsonParser.parseString("{\"id\":13,\"name\":\"第三章 一元一次方程\",\"children\":[]}"));
            // resType 1 and indexId 13 tie the new resource to the courseware page and the newly
            // added chapter.
            server.list("resources").add(JsonParser.parseString("{\"resId\":\"r3001\",\"name\":\"方程 课件\",\"fileType\":\"ppt\","
                    + "\"resType\":1,\"indexId\":13,\"isMine\":true,\"isFavorite\":false,\"recommendType\":1}"));
        }
        // A second's idle passes the tap throttle before the retry click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        courseware.findViewById(R.id.errorLayout).findViewById(R.id.retry).performClick();
        // Waits until the list is visible and the empty layout is not, which means the retry
        // produced rows.
        Backend.await(() -> courseware.findViewById(R.id.recyclerView).getVisibility() == View.VISIBLE
                && courseware.findViewById(R.id.emptyLayout).getVisibility() != View.VISIBLE);
        // Exactly one row, the resource added above.
        assertEquals(1, MirrorResourceListTest.count(MirrorResourceListTest.rows(tab, 1)));

        ((androidx.viewpager.widget.ViewPager) tab.requireView().findViewById(R.id.viewPager)).setCurrentItem(1);
        // Pager index 1 holds the type-2 page. Nothing of that type exists for the chapter, so it
        // shows the empty note.
        View exercises = page(tab, 2);
        Backend.await(() -> exercises.findViewById(R.id.emptyLayout).getVisibility() == View.VISIBLE);
        assertEquals("暂无资源", ((android.widget.TextView) exercises.findViewById(R.id.empty_text)).getText().toString());
    }
}
