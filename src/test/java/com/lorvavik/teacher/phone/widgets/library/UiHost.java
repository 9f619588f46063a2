/*
 * Builds one themed AppCompatActivity per instance, so that widget tests can place a single view
 * in it and then drain the main looper.
 */
package com.lorvavik.teacher.phone.widgets.library;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.Function;

import static org.robolectric.Shadows.shadowOf;

/** A plain activity with the app theme, showing one view laid out full size. */
public final class UiHost {
    public final AppCompatActivity activity;

    public UiHost() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // Set before setup, because views created from onCreate onward read the theme's
        // attributes.
        controller.get().setTheme(com.lorvavik.phone.teacher.R.style.AppTheme);
        activity = controller.setup().get();
    }

    /**
     * The factory receives the activity as its context. The view is wrapped in a FrameLayout with
     * both dimensions MATCH_PARENT (-1). The looper is idled so the view is measured and laid out
     * before it is returned.
     */
    public <V extends View> V show(Function<AppCompatActivity, V> content) {
        V view = content.apply(activity);
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(-1, -1));
        activity.setContentView(root);
        idle();
        return view;
    }

    /** Runs posted work and animations. */
    public static void idle() {
        // Advances the paused main looper by two seconds of virtual time, which runs posted work
        // and any delays or animations shorter than that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
