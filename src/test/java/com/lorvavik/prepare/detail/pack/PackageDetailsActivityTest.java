/*
 * Drives a course package from the observatory tab into the package detail screen. Favourite mode
 * is checked first: two lessons with a count row, a favourite toggle stored on the server, a
 * lesson click starting the document viewer, and the back key returning isFavorite. Add mode,
 * opened through startActivity with "okpackage", then puts one lesson and afterwards the whole
 * package into PublishTaskManage's basket for "10001". An unknown package id must show the error
 * view. The helpers find a list row by its text, read a boolean from the server's resources, and
 * read a TextView's text.
 */
package com.lorvavik.prepare.detail.pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.lorvavik.phone.commons.resource.beans.Resource;
import com.lorvavik.prepare.R;
import com.lorvavik.phone.commons.resource.beans.ReadDocumentBean;
import com.lorvavik.prepare.recommend.ObserveHost;
import com.lorvavik.prepare.recommend.ObserveTabFragment;
import com.lorvavik.prepare.release.PublishTaskManage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import server.Backend;
import server.StubServer;

/** A course package from the observatory (favourite mode) and from the prepare-lessons page (add mode). */
@RunWith(RobolectricTestRunner.class)
public class PackageDetailsActivityTest {

    /** The list row under root that shows text. */
    private static View row(View root, int id, String text) {
        // A view counts as a row only when its direct parent is a RecyclerView and one of its
        // views with the given id shows the text. The search is depth-first in child order, so the
        // first matching row wins.
        if (root.getParent() instanceof RecyclerView && ObserveHost.texts(root, id).contains(text)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = row(((ViewGroup) root).getChildAt(i), id, text);
                if (found != null) return found;
            }
        }
        // Null means no row matched. Callers call performClick on the result straight away, so a
        // missing row fails there.
        return null;
    }

    /**
     * Scans the server's "resources" list for the entry whose resId equals the given id and
     * returns that entry's key as a boolean. An absent id raises an AssertionError naming it. For
     * example, after the favourite click, ("r1006", "isFavorite") gives true.
     */
    private static boolean stored(StubServer server, String resId, String key) {
        for (JsonElement e : server.list("resources")) {
            if (resId.equals(StubServer.s(e.getAsJsonObject(), "resId"))) return e.getAsJsonObject().get(key).getAsBoolean();
        }
        throw new AssertionError(resId);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTogglesFavouriteAddsToTheBasketAndOpensALesson() throws Exception {
        StubServer server = ObserveHost.signIn();
        AppCompatActivity tab = ObserveHost.host(ObserveTabFragment.Companion.newInstance());
        View root = tab.findViewById(android.R.id.content);
        // Waits for the first page's rows before switching the pager, so the tab has finished its
        // first load.
        Backend.await(() -> !ObserveHost.texts(root, R.id.res_name_tv).isEmpty());
        ((ViewPager) tab.findViewById(R.id.viewPager)).setCurrentItem(3);
        // After switching to pager index 3, waits until the package row is among the listed names.
        Backend.await(() -> ObserveHost.texts(root, R.id.res_name_tv).contains("正数和负数 课程包"));
        row(root, R.id.res_name_tv, "正数和负数 课程包").performClick();
        // The row click starts the detail screen for a result. That intent, with whatever extras
        // the tab put in, is reused to build the detail activity in favourite mode.
        Intent open = shadowOf(tab).getNextStartedActivityForResult().intent;

        // favourite mode: the lessons listed, the favourite toggled on the server
        PackageDetailsActivity detail = Robolectric.buildActivity(PackageDetailsActivity.class, open).setup().get();
        RecyclerView lessons = detail.findViewById(R.id.recyclerView);
        // The lessons arrive asynchronously, so the test waits for at least one lesson name before
        // checking the full list.
        Backend.await(() -> !ObserveHost.texts(lessons, R.id.lessonDetailText).isEmpty());
        assertEquals(List.of("正数和负数 教学课件", "正数和负数 微课视频"), ObserveHost.texts(lessons, R.id.lessonDetailText));
        // The count row shows the package's number of resources, two here, matching the two lesson
        // names above.
        assertEquals(List.of("共2个资源"), ObserveHost.texts(lessons, R.id.lessonCountView));
        // In favourite mode the publish menu stays hidden.
        assertTrue(!detail.findViewById(R.id.publishMenuView).isShown());
        detail.findViewById(R.id.favorite_tv).performClick();
        // The toggle is asynchronous: the label becomes had_favorite only after the server
        // answers, and by then the server's entry holds isFavorite true.
        Backend.await(() -> text(detail, R.id.favorite_tv).equals(detail.getString(R.string.had_favorite)));
        assertEquals(detail.getString(R.string.had_favorite), text(detail, R.id.favorite_tv));
        assertTrue(stored(server, "r1006", "isFavorite"));

        // a lesson's resource opens its viewer
        row(lessons, R.id.lessonDetailText, "正数和负数 教学课件").performClick();
        // A lesson click starts the reader by its action name, with a ReadDocumentBean whose resId
        // is "1001", the resource id as the app uses it.
        Intent viewer = shadowOf(detail).getNextStartedActivity();
        assertEquals("ktphone.prepare.read.document", viewer.getAction());
        assertEquals("1001", ((ReadDocumentBean) viewer.getSerializableExtra("readDocument")).getResId());
        // The back key ends the screen with a result whose isFavorite extra reflects the toggle
        // made above.
        detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(detail).getResultIntent().getBooleanExtra("isFavorite", false));

        // add mode: one lesson, then the whole package, into the publish basket
        PackageDetailsActivity.startActivity(tab, "r1003", "okpackage");
        // startActivity with "okpackage" starts the add-mode screen. The started intent is taken
        // from the tab and built into its own activity.
        Intent add = shadowOf(tab).getNextStartedActivity();
        PackageDetailsActivity basket = Robolectric.buildActivity(PackageDetailsActivity.class, add).setup().get();
        RecyclerView addLessons = basket.findViewById(R.id.recyclerView);
        Backend.await(() -> !ObserveHost.texts(addLessons, R.id.lessonDetailText).isEmpty());
        // Before anything is added, the add-mode menu reads "add all".
        assertEquals(basket.getString(R.string.prepare_lessons_package_add_all), text(basket, R.id.publishMenuView));
        // Clicking one lesson's add icon puts that resource in the basket, and the menu label then
        // counts one added item.
        row(addLessons, R.id.lessonDetailText, "正数和负数 微课视频").findViewById(R.id.iv_pack_detail_add).performClick();
        Backend.await(() -> text(basket, R.id.publishMenuView).equals("已添加1个"));
        assertEquals("已添加1个", text(basket, R.id.publishMenuView));
        List<String> inBasket = new ArrayList<>();
        // The basket is keyed by "10001". Collecting its resIds shows only "1002" after the single
        // add.
        for (Resource r : PublishTaskManage.INSTANCE.getResourceTaskList("10001")) inBasket.add(r.getResId());
        assertEquals(List.of("1002"), inBasket);
        // Clicking the menu adds the whole package. The basket then holds 2 entries, so the lesson
        // added earlier is not stored twice.
        basket.findViewById(R.id.publishMenuView).performClick();
        Backend.await(() -> text(basket, R.id.publishMenuView).equals(basket.getString(R.string.prepare_lessons_released)));
        assertEquals(2, PublishTaskManage.INSTANCE.getResourceTaskList("10001").size());
        assertEquals(basket.getString(R.string.prepare_lessons_released), text(basket, R.id.publishMenuView));

        // a package the server doesn't know: the error view
        Intent unknown = new Intent(add).putExtra("resId", "nope");
        // Reuses the add-mode extras with resId "nope", which the server doesn't know, so loading
        // ends in the error layout.
        PackageDetailsActivity failed = Robolectric.buildActivity(PackageDetailsActivity.class, unknown).setup().get();
        Backend.await(() -> failed.findViewById(R.id.errorLayout).isShown());
        assertTrue(failed.findViewById(R.id.errorLayout).isShown());
    }
}
