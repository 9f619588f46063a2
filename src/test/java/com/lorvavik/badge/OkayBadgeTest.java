/*
 * Robolectric tests for badges. The first shows a badge on a laid-out view, reuses it on a second
 * show and removes it on dismiss. The second checks that each replace strategy adds a visible
 * badge layer to the drawable it controls and hides it again. badgeShown scans a LayerDrawable for
 * its first BadgeDrawable layer and treats any opacity but transparent as shown. check runs apply,
 * show and dismiss on one strategy and reads the drawable back through a supplier.
 */
package com.lorvavik.badge;

import android.app.Application;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvavik.badge.core.BadgeViewHolder;
import com.lorvavik.badge.strategy.BadgeStrategy;
import com.lorvavik.badge.strategy.ReplaceForegroundStrategy;
import com.lorvavik.badge.strategy.ReplaceImageSrcStrategy;
import com.lorvavik.badge.strategy.ReplaceTargetParentStrategy;
import com.lorvavik.badge.view.BadgeDrawable;
import com.lorvavik.teacher.phone.widgets.library.UiHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OkayBadgeTest {

    /** Whether a drawable a strategy built holds a visible badge layer. */
    private static boolean badgeShown(Drawable drawable) {
        // Anything that is not a LayerDrawable, null included, counts as no badge.
        if (!(drawable instanceof LayerDrawable)) return false;
        LayerDrawable layers = (LayerDrawable) drawable;
        for (int i = 0; i < layers.getNumberOfLayers(); i++) {
            if (layers.getDrawable(i) instanceof BadgeDrawable) {
                // Only the first BadgeDrawable layer is checked; a transparent one counts as
                // dismissed.
                return layers.getDrawable(i).getOpacity() != PixelFormat.TRANSPARENT;
            }
        }
        return false;
    }

    @Test
    public void showsAndDismissesBadgeOnAView() {
        TextView view = new UiHost().show(a -> {
            TextView t = new TextView(a);
            t.setText("发布");
            return t;
        });
        OkayBadge.showBadge(view, "3", 0);
        // Idles so that layout and posted work run before the badge's bounds are read.
        UiHost.idle();
        BadgeDrawable drawable = BadgeViewHolder.getBadgeDrawable(view);
        assertNotNull(drawable);
        // The badge drawable spans the full width of the view it decorates.
        assertEquals(view.getWidth(), drawable.getBounds().width());
        OkayBadge.showBadge(view, "4", 0);
        UiHost.idle();
        assertSame("a second show reuses the badge", drawable, BadgeViewHolder.getBadgeDrawable(view));
        OkayBadge.dismissBadge(view);
        // After dismiss the holder keeps no drawable for the view.
        assertNull(BadgeViewHolder.getBadgeDrawable(view));
    }

    private static void check(BadgeStrategy strategy, View view, Supplier<Drawable> layer) {
        String name = strategy.getClass().getSimpleName();
        // The strategy's simple name labels each assert, so a failure names the strategy.
        assertTrue(name, strategy.apply(view));
        strategy.showBadge(view, "2", 0);
        // The supplier reads the drawable afresh each time, because the strategy may have swapped
        // in a new one.
        assertTrue(name, badgeShown(layer.get()));
        strategy.dismissBadge(view);
        assertFalse(name, badgeShown(layer.get()));
    }

    @Test
    public void replaceStrategiesShowAndHideTheBadgeLayer() {
        UiHost host = new UiHost();
        LinearLayout row = host.show(a -> new LinearLayout(a));
        View foreground = new View(host.activity);
        ImageView image = new ImageView(host.activity);
        View inParent = new View(host.activity);
        // Each view gets 100x100 px, so it has a size before the strategies run.
        row.addView(foreground, 100, 100);
        row.addView(image, 100, 100);
        row.addView(inParent, 100, 100);
        UiHost.idle();
        check(new ReplaceForegroundStrategy(), foreground, foreground::getForeground);
        check(new ReplaceImageSrcStrategy(), image, image::getDrawable);
        // This strategy puts a FrameLayout between the view and the row, and the badge sits in
        // that frame's foreground.
        check(new ReplaceTargetParentStrategy(), inParent, () -> ((FrameLayout) inParent.getParent()).getForeground());
        assertEquals("the parent strategy wraps the view in place", 3, row.getChildCount());
    }
}
