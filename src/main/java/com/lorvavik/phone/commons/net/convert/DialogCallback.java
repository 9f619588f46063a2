/*
 * Builds the spinner dialog once, in the constructor, then shows it from onStart and hides it from
 * onFinish; parsing and error handling stay with JsonCallback.
 */
package com.lorvavik.phone.commons.net.convert;

import android.app.Activity;
import android.app.ProgressDialog;

import com.lzy.okgo.request.base.Request;

/**
 * A JsonCallback that shows a modal progress dialog over the activity while the request runs.
 */
@SuppressWarnings("deprecation")
public abstract class DialogCallback<T> extends JsonCallback<T> {

    private ProgressDialog dialog;

    public DialogCallback(Activity activity) {
        dialog = new ProgressDialog(activity);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("请求网络中...");
    }

    @Override
    @SuppressWarnings("rawtypes")
    public void onStart(Request<T, ? extends Request> request) {
        // The check keeps a repeated onStart from showing the dialog twice.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void onFinish() {
        // Only a showing dialog is dismissed, so onFinish without a prior onStart does nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
