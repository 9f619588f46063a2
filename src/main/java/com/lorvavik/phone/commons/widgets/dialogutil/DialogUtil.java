/*
 * Wraps one Dialog built entirely in the constructor around a given view; the shorter constructors
 * default to cancelable true and a dim of 0.5, and the methods forward to the dialog.
 */
package com.lorvavik.phone.commons.widgets.dialogutil;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * A dialog holding the given view at the given gravity, full width. cancelable lets back and a
 * touch outside close it; dim is the window's dim amount.
 */
public class DialogUtil {
    private final Dialog dialog;

    public DialogUtil(Activity activity, View view, int gravity) {
        this(activity, true, view, gravity);
    }

    public DialogUtil(Activity activity, boolean cancelable, View view, int gravity) {
        this(activity, cancelable, view, gravity, 0.5f);
    }

    public DialogUtil(Activity activity, boolean cancelable, View view, int gravity, float dim) {
        dialog = new Dialog(activity);
        // The no-title feature has to be requested before setContentView, or the platform throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(cancelable);
        // Touch-outside follows cancelable, so a non-cancelable dialog closes only through
        // dismiss.
        dialog.setCanceledOnTouchOutside(cancelable);
        Window window = dialog.getWindow();
        // Without a window the dialog keeps its default size, background and dim.
        if (window != null) {
            // A transparent window background leaves only the given view visible, with no default
            // frame around it.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(gravity);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.dimAmount = dim;
            window.setAttributes(lp);
            // dimAmount only darkens what lies behind when FLAG_DIM_BEHIND is set.
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
    }
}
