package com.lorvavik.phone.ocr.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.lorvavik.phone.ocr.R;

/** Shown while the taken pages are still uploading; its title tells how many are left. */
public class UpLoadingDiaLog extends Dialog {
    private final TextView tvTitle;

    public UpLoadingDiaLog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_uploading);
        setCancelable(false);
        tvTitle = findViewById(R.id.tv_uploading_title);
    }

    public void upDataTitle(String title) {
        tvTitle.setText(title);
    }
}
