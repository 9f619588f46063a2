/*
 * Tests PullToRefreshRecycleView inside UiHost. A pull from the top triggers one refresh, and
 * onRefreshDone returns the state to NORMAL. Scrolling to the end triggers one footer load; after
 * onFooterRefreshDone(true), a further scroll loads nothing and the end line shows. With
 * RefreshMode.NONE, a pull neither refreshes nor moves the view. A last test shows and dismisses a
 * BubblePopupWindow at an anchor. The counters start at zero in each test because JUnit creates a
 * new instance per test method.
 */
package pulltorefresh;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Method;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvavik.lib.BubblePopupWindow;
import com.lorvavik.lib.bubble.BubbleConfig;
import com.lorvavik.phone.libraries.R;
import com.lorvavik.teacher.phone.widgets.library.UiHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import pulltorefresh.recycleview.PullToRefreshRecycleView;
import pulltorefresh.state.RefreshLoadState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullToRefreshTest {

    /**
     * Adapter whose count can be changed in place. Each row is at least 150 px tall, so 20 rows
     * total 3000 px and reaching the end needs a real scroll.
     */
    static class Rows extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        int count;

        Rows(int count) {
            this.count = count;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView row = new TextView(parent.getContext());
            row.setMinHeight(150);
            return new RecyclerView.ViewHolder(row) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText("row " + position);
        }

        @Override
        public int getItemCount() {
            return count;
        }
    }

    /**
     * One-element arrays let the listener lambdas count their calls.
     */
    private final int[] refreshes = {0};
    private final int[] loads = {0};

    /**
     * Builds the view in UiHost, runs onFinishInflate for a view built in code, then sets the
     * mode, layout manager, adapter and listeners, and idles so the first layout happens before
     * the test acts.
     */
    private PullToRefreshRecycleView list(Rows rows, RefreshMode mode) throws Exception {
        PullToRefreshRecycleView ptr = new UiHost().show(a -> {
            PullToRefreshRecycleView view = new PullToRefreshRecycleView(a);
            try {
                // As when inflated from a layout: the header and list are added here.
                Method finishInflate = View.class.getDeclaredMethod("onFinishInflate");
                // onFinishInflate is protected on View, so it must be made accessible before it
                // can be invoked.
                finishInflate.setAccessible(true);
                finishInflate.invoke(view);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            return view;
        });
        ptr.setRefreshMode(mode);
        ptr.setLayoutManager(new LinearLayoutManager(ptr.getContext()));
        ptr.setAdapter(rows);
        ptr.setRefreshListener(() -> refreshes[0]++);
        ptr.setOnPullFooterToRefreshListener(() -> loads[0]++);
        UiHost.idle();
        return ptr;
    }

    /** A finger pulls the list down from its top and lets go. */
    private static void pull(PullToRefreshRecycleView ptr) {
        // DOWN at (10, 10), then ten nested pre-scrolls of -120 px each, -1200 px in total, fed as
        // the inner list would report a downward drag, then UP at y = 400.
        ptr.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10f, 10f, 0));
        for (int i = 0; i < 10; i++) ptr.onNestedPreScroll(ptr.getCurrentRecycleView(), 0, -120, new int[2]);
        ptr.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10f, 400f, 0));
    }

    @Test
    public void refreshesOnPullAndLoadsMoreUntilNoMore() throws Exception {
        Rows rows = new Rows(20);
        PullToRefreshRecycleView ptr = list(rows, RefreshMode.BOTH);
        RecyclerView list = ptr.getCurrentRecycleView();

        pull(ptr);
        // Releasing after this pull starts exactly one refresh and keeps the state REFRESH until
        // onRefreshDone.
        assertEquals(1, refreshes[0]);
        assertEquals(RefreshLoadState.REFRESH, ptr.getRefreshLoadState());
        ptr.onRefreshDone(true);
        UiHost.idle();
        assertEquals(RefreshLoadState.NORMAL, ptr.getRefreshLoadState());

        // At the end of the list the footer loads the next page; after the last page it shows the end line.
        list.scrollToPosition(rows.getItemCount());
        // Reaching the last of the 20 rows triggers one footer load.
        UiHost.idle();
        assertEquals(1, loads[0]);
        rows.count = 30;
        rows.notifyDataSetChanged();
        // Given the assertions below, true here marks the last page: a later scroll to the end
        // does not load again and the end line becomes visible.
        ptr.onFooterRefreshDone(true);
        list.scrollToPosition(rows.getItemCount());
        UiHost.idle();
        assertEquals("no load after the last page", 1, loads[0]);
        // The end line is found inside the RecyclerView, so it is part of the list's content.
        assertEquals(View.VISIBLE, list.findViewById(R.id.endLine).getVisibility());
    }

    @Test
    public void pullIsIgnoredWhenRefreshIsDisabled() throws Exception {
        PullToRefreshRecycleView ptr = list(new Rows(20), RefreshMode.NONE);
        pull(ptr);
        assertEquals(0, refreshes[0]);
        // scrollY 0 shows that the view was not pulled down at all.
        assertEquals(0, ptr.getScrollY());
    }

    @Test
    public void bubblePopupShowsAtAnchorAndDismisses() {
        UiHost host = new UiHost();
        TextView anchor = host.show(a -> new TextView(a));
        TextView tip = new TextView(host.activity);
        tip.setText("提示");
        BubblePopupWindow bubble = new BubblePopupWindow(host.activity, tip, new BubbleConfig());
        bubble.setOutsideEnable(true);
        bubble.show(anchor, 0L /* XGravity.CENTER */, 0L /* YGravity.BELOW */, 0, 0);
        UiHost.idle();
        assertTrue(bubble.getPopupWindow().isShowing());
        bubble.dismiss();
        // The popup is no longer showing right after dismiss, without any idling.
        assertFalse(bubble.getPopupWindow().isShowing());
    }
}
