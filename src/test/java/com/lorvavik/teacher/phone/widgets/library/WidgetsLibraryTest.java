/*
 * Exercises library widgets inside UiHost: tab and select layouts with their choice modes,
 * FrameWrapper switching driven by an adapter, ToastCompat, ActivityStackManager and PopupPanel.
 * Each test builds its views, drives them with clicks or calls, idles the main looper so posted
 * work and animations finish, and then checks the resulting state. The helpers add text children
 * and read their selected flags in child order.
 */
package com.lorvavik.teacher.phone.widgets.library;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvavik.phone.commons.widgets.frame.FrameWrapper;
import com.lorvavik.teacher.phone.widgets.library.activity.ActivityStackManager;
import com.lorvavik.teacher.phone.widgets.library.frame.FrameViewLayout;
import com.lorvavik.teacher.phone.widgets.library.popup.widget.PopupLayout;
import com.lorvavik.teacher.phone.widgets.sample.sample.frame.trigger.RecyclerViewFrameTrigger;
import com.lorvavik.teacher.phone.widgets.library.select.SelectHelper;
import com.lorvavik.teacher.phone.widgets.library.select.layout.SelectLayout;
import com.lorvavik.teacher.phone.widgets.library.tab.TabLinearLayout;
import com.lorvavik.teacher.phone.widgets.library.toast.ToastCompat;

import cz.obronia.library.popup.PopupPanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetsLibraryTest {

    /**
     * Adds count TextViews labelled item0, item1, and so on. The layout params come from the
     * parent's addView, so a nonzero choiceMode assumes the parent is a SelectLayout and casts to
     * its LayoutParams. A choiceMode of 0 leaves the params untouched.
     */
    private static List<View> items(ViewGroup parent, int count, int choiceMode) {
        List<View> views = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            TextView view = new TextView(parent.getContext());
            view.setText("item" + i);
            parent.addView(view);
            if (choiceMode != 0) ((SelectLayout.LayoutParams) view.getLayoutParams()).setChoiceMode(choiceMode);
            views.add(view);
        }
        return views;
    }

    private static List<Boolean> selected(List<View> views) {
        List<Boolean> result = new ArrayList<>();
        for (View v : views) result.add(v.isSelected());
        return result;
    }

    /**
     * Fixed-size list for comparing against selected(...).
     */
    private static List<Boolean> list(Boolean... values) {
        return java.util.Arrays.asList(values);
    }

    @Test
    public void tabLinearLayoutSelectsTappedTabAndReportsIt() {
        TabLinearLayout tabs = new UiHost().show(a -> new TabLinearLayout(a, null));
        List<View> views = items(tabs, 3, 0);
        // One-element array so the lambda can write the result; -1 means the user has made no
        // selection yet.
        int[] reported = {-1};
        // Only reports flagged fromUser are kept, so a programmatic selection cannot overwrite the
        // tapped position.
        tabs.setOnSelectItemClickedListener((parent, v, position, fromUser) -> {
            if (fromUser) reported[0] = position;
        });
        views.get(2).performClick();
        UiHost.idle();
        assertEquals(2, reported[0]);
        assertEquals(2, tabs.getSelectPosition());
        assertEquals(list(false, false, true), selected(views));
    }

    @Test
    public void selectLayoutKeepsSelectionPerSelector() {
        SelectLayout layout = new UiHost().show(a -> new SelectLayout(a));
        List<View> radio = items(layout, 3, SelectHelper.RADIO);
        // In RADIO mode, the second click moves the selection, which leaves only item1 selected.
        radio.get(0).performClick();
        radio.get(1).performClick();
        assertEquals(list(false, true, false), selected(radio));

        layout.removeAllViews();
        // With a maximum of 2, clicking all three MULTIPLE items selects the first two and the
        // third click is refused, giving (true, true, false).
        layout.setMaxSelectCount(2);
        List<View> multiple = items(layout, 3, SelectHelper.MULTIPLE);
        for (View v : multiple) v.performClick();
        assertEquals("select_maxCount caps the selection", list(true, true, false), selected(multiple));

        layout.removeAllViews();
        // Both items sit in the same layout. Two clicks each show that a second click clears a
        // TOGGLE item but leaves a CHECKED item selected.
        View toggle = items(layout, 1, SelectHelper.TOGGLE).get(0);
        View checked = items(layout, 1, SelectHelper.CHECKED).get(0);
        toggle.performClick();
        toggle.performClick();
        checked.performClick();
        checked.performClick();
        assertFalse(toggle.isSelected());
        assertTrue(checked.isSelected());
    }

    @Test
    public void frameWrapperSwitchesBetweenFrames() {
        UiHost host = new UiHost();
        FrameViewLayout frameLayout = host.show(a -> {
            FrameViewLayout f = new FrameViewLayout(a);
            f.addView(new TextView(a));
            return f;
        });
        // The wrapper takes the layout and a frame style. The TextView added first is the child
        // the last assertion expects to be visible under CONTAINER.
        FrameWrapper wrapper = new FrameWrapper(frameLayout, com.lorvavik.phone.commons.R.style.FrameStyle);
        // Item count read by the adapter; changing it and notifying is what drives the trigger.
        int[] count = {0};
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }

            @Override
            public int getItemCount() {
                return count[0];
            }
        };
        // The trigger watches the adapter and picks the frame from its item count: a count of 0
        // gives EMPTY and a count of 4 gives CONTAINER, as asserted below.
        wrapper.addTriggerItem(new RecyclerViewFrameTrigger(adapter));
        // Each explicitly set frame must be current after idling, including ERROR right after
        // PROGRESS.
        for (int frame : new int[]{FrameWrapper.PROGRESS, FrameWrapper.ERROR}) {
            wrapper.setFrame(frame);
            // Asked again during its own transition, as list triggers do, it still lets the next frame run.
            wrapper.setFrame(frame);
            UiHost.idle();
            assertEquals(frame, wrapper.getCurrentFrame());
        }
        // count is still 0 at this point, so this notification reports an empty list.
        adapter.notifyDataSetChanged();
        UiHost.idle();
        assertEquals("an empty list shows the empty frame", FrameWrapper.EMPTY, wrapper.getCurrentFrame());
        count[0] = 4;
        adapter.notifyDataSetChanged();
        UiHost.idle();
        assertEquals(FrameWrapper.CONTAINER, wrapper.getCurrentFrame());
        assertEquals(View.VISIBLE, frameLayout.getChildAt(0).getVisibility());
    }

    @Test
    public void toastCompatShowsToasts() {
        Application context = RuntimeEnvironment.getApplication();
        // toast produces a plain toast whose text ShadowToast reads directly. customToast uses the
        // library layout, so its text must be read from toastContent.
        ToastCompat.INSTANCE.toast(context, "已保存");
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        ToastCompat.INSTANCE.customToast(context, "已发布", Toast.LENGTH_SHORT);
        TextView content = ShadowToast.getLatestToast().getView().findViewById(R.id.toastContent);
        assertEquals("已发布", content.getText().toString());
    }

    @Test
    public void activityStackManagerTracksAndClearsTasks() {
        Application app = RuntimeEnvironment.getApplication();
        // Registration has to come before the activities are built so that their creation is
        // recorded.
        ActivityStackManager.instance.reigster(app);
        AppCompatActivity detail = Robolectric.buildActivity(AppCompatActivity.class,
                new Intent(app, AppCompatActivity.class).putExtra(ActivityStackManager.TASK_TAG, "detail")).setup().get();
        ActivityController<AppCompatActivity> other = Robolectric.buildActivity(AppCompatActivity.class).setup();
        // Clearing with a tag finishes only activities started with that TASK_TAG extra, so the
        // untagged activity stays open.
        ActivityStackManager.instance.clear("detail");
        assertTrue(detail.isFinishing());
        assertFalse(other.get().isFinishing());
        AppCompatActivity next = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // other is destroyed before the clear-all. Being no longer tracked, it is not marked
        // finishing, while next, still alive, is.
        other.pause().stop().destroy();
        ActivityStackManager.instance.clear();
        assertTrue(next.isFinishing());
        assertFalse("a destroyed activity is no longer tracked", other.get().isFinishing());
    }

    @Test
    public void popupPanelShowsAndDismissesItsFrame() throws Exception {
        UiHost host = new UiHost();
        PopupLayout layout = host.show(a -> new PopupLayout(a));
        TextView content = new TextView(host.activity);
        content.setId(View.generateViewId());
        content.setText("筛选");
        // The builder takes the layout as host and the TextView as the frame to show; the frame's
        // id is the key for isShowing and dismiss.
        PopupPanel.Builder builder = new PopupPanel.Builder(layout).setFrame(content);
        // Java sees both the align property setter and the builder's setAlign; either stores it.
        builder.getClass().getMethod("setAlign", int.class).invoke(builder, PopupPanel.TOP);
        PopupPanel panel = builder.build();
        UiHost.idle();
        // Building alone does not show the frame.
        assertFalse(panel.isShowing(content.getId()));
        panel.show();
        UiHost.idle();
        assertTrue(panel.isShowing(content.getId()));
        // Top plus translation near 0, within half a pixel, means that after idling the
        // TOP-aligned frame has finished sliding in at the layout's top edge.
        assertEquals("slid down into view", 0f, content.getTop() + content.getTranslationY(), 0.5f);
        panel.dismiss(content.getId());
        UiHost.idle();
        assertFalse(panel.isShowing(content.getId()));
    }
}
