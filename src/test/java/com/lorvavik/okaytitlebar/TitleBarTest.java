/*
 * Shows a TitleBar that holds a MenuLayout inside a UiHost activity, then gives it a navigation
 * title and two menu items. After layout it checks four things: the title text, the menu's child
 * count, that a tap on an item reports that view and its index to the listener, and that the
 * menu's right edge meets the bar's width.
 */
package com.lorvavik.okaytitlebar;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.lorvavik.teacher.phone.widgets.library.UiHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TitleBarTest {

    @Test
    public void showsTitleAndMenuAndReportsTappedItem() {
        UiHost host = new UiHost();
        TitleBar bar = host.show(a -> {
            TitleBar t = new TitleBar(a);
            t.addView(new MenuLayout(a));
            return t;
        });
        bar.setNavigationTitle("备课");
        TextView share = new TextView(host.activity);
        TextView publish = new TextView(host.activity);
        share.setText("分享");
        publish.setText("发布");
        bar.addMenuItem(share);
        bar.addMenuItem(publish);
        // The two-slot array lets the lambda keep its arguments, because a captured local must be
        // effectively final; slot 0 takes the view and slot 1 the position.
        Object[] clicked = new Object[2];
        bar.setOnMenuItemClickListener((v, position) -> {
            clicked[0] = v;
            clicked[1] = position;
        });
        // Layout is requested and the host idled so that getWidth and getRight hold measured
        // values for the last assertion.
        bar.requestLayout();
        UiHost.idle();

        TextView title = bar.getNavigationLayout().findViewById(R.id.navigationText);
        assertEquals("备课", title.getText().toString());
        assertEquals(2, bar.getMenuLayout().getChildCount());
        publish.performClick();
        assertSame(publish, clicked[0]);
        // publish was added second, so it reports position 1.
        assertEquals(1, clicked[1]);
        // DefaultLayoutManager (the TitleBarItem style) puts the menu at the right edge.
        assertEquals(bar.getWidth(), bar.getMenuLayout().getRight());
    }
}
