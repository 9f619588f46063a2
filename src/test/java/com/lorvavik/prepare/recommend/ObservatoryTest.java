/*
 * Joins the observatory's data path by hand, without its fragments.
 * KnowledgeDataWrapper.checkDirectory reports the last catalogue trace through its change
 * listener. ObserveResPresenter lists that directory's resources into a Page, and
 * FavoritePresenter toggles a favourite that a second refresh then shows. Page implements both UI
 * interfaces and stores the list, the favourite result and any failure in AtomicReferences, which
 * the local await polls while idling the main looper. setUp signs teacher01 in against a
 * StubServer before the test.
 */
package com.lorvavik.prepare.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.lorvavik.okaytitlebar.TitleBar;
import com.lorvavik.phone.commons.account.AccountManger;
import com.lorvavik.phone.commons.bean.AccountBean;
import com.lorvavik.prepare.beans.RecommendDataBean;
import com.lorvavik.prepare.beans.SelectedCatalogBean;
import com.lorvavik.prepare.recommend.knoledge.KnowledgeDataWrapper;
import com.lorvavik.prepare.recommend.observe.FavoritePresenter;
import com.lorvavik.prepare.recommend.observe.FavoriteResUI;
import com.lorvavik.prepare.recommend.observe.ObserveResPresenter;
import com.lorvavik.prepare.recommend.observe.ObserveResUI;
import com.lzy.okgo.OkGo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import kotlin.Unit;
import okhttp3.OkHttpClient;
import server.Backend;
import server.StubServer;

/**
 * The observatory's data path as ObserveTabFragment/ObserveSubFragment join it, against the stand-in server.
 * One test method: the cache's table list outlives a test's fresh database.
 */
@RunWith(RobolectricTestRunner.class)
public class ObservatoryTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = ObserveHost.signIn();
    }

    /**
     * Returns the first non-null value the supplier gives. After 10 seconds it returns whatever
     * the supplier gives, which can be null. Each round runs the main looper's queued tasks and
     * then sleeps 10 ms.
     */
    private static <T> T await(Supplier<T> result) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result.get();
    }

    /** Records what a sub page is told. */
    static class Page implements ObserveResUI, FavoriteResUI {
        /**
         * A null list means nothing has been delivered yet, which is what await waits on.
         */
        final AtomicReference<List<RecommendDataBean>> list = new AtomicReference<>();
        /**
         * failed keeps only the latest failure. favoriteOnFailedService writes it as code, colon
         * and message, which is the form the last assertion expects.
         */
        final AtomicReference<String> favorite = new AtomicReference<>(), failed = new AtomicReference<>();
        public void showLoadingView() { }
        public void clearAdapterData() { }
        public void loadDataSuccess(ArrayList<RecommendDataBean> data, int page, boolean noMore) { list.set(data); }
        public void onFailedApi(int code, String msg) { failed.set(code + msg); }
        public void onFailedService() { failed.set("service"); }
        public void favoriteSuccess(String resId, boolean isFavorite) { favorite.set(resId + "=" + isFavorite); }
        public void favoriteOnFailedApi(int code, String msg) { failed.set(code + msg); }
        public void favoriteOnFailedService(int code, String msg) { failed.set(code + ":" + msg); }
    }

    @Test
    public void lastTraceListsItsCoursewareAndAFavouriteToggles() throws Exception {
        AtomicReference<SelectedCatalogBean> store = new AtomicReference<>();
        AtomicReference<String> system = new AtomicReference<>();
        KnowledgeDataWrapper wrapper = new KnowledgeDataWrapper(new TitleBar(RuntimeEnvironment.getApplication()), 1, () -> Unit.INSTANCE);
        // The listener keeps the selected system id and the last stored directory, which then feed
        // the first refreshData call.
        wrapper.setChangeDirectoryListener((changed, lastStore, selected) -> {
            system.set(selected.getSystemId());
            store.set(lastStore);
            return Unit.INSTANCE;
        });
        wrapper.checkDirectory();
        assertEquals("1.1 正数和负数", await(store::get).getName());

        Page page = new Page();
        ObserveResPresenter list = new ObserveResPresenter();
        list.setUI(page);
        // The system id and directory id arrive as strings and are parsed to ints for the
        // presenter.
        list.refreshData(Integer.parseInt(system.get()), Integer.parseInt(store.get().getId()), 1, "t", 1);
        List<RecommendDataBean> items = await(page.list::get);
        assertEquals(1, items.size());
        assertEquals("1001", items.get(0).getResId());
        // The one expected item is resource 1001, not yet a favourite.
        assertEquals(false, items.get(0).isFavorite());

        FavoritePresenter favorite = new FavoritePresenter();
        favorite.setUI(page);
        favorite.favoriteRes(1, 111, 1, "1001", FavoritePresenter.OPERATOR_TYPE_FAVORITE, "t");
        assertEquals("1001=true", await(page.favorite::get));
        // Clearing the list first makes the next await wait for the new refresh instead of
        // returning the old list.
        page.list.set(null);
        list.refreshData(1, 111, 1, "t", 1);
        assertTrue(await(page.list::get).get(0).isFavorite());

        // an unknown resource: the server's message reaches the page
        favorite.favoriteRes(1, 111, 1, "nope", FavoritePresenter.OPERATOR_TYPE_FAVORITE, "t");
        // The colon in the expected text shows that the failure came through
        // favoriteOnFailedService, not through either API-failure callback, whose text has no
        // separator.
        assertEquals(StubServer.BAD_PARAM + ":资源不存在", await(page.failed::get));
    }
}
