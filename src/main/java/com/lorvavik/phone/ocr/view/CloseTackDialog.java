package com.lorvavik.phone.ocr.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.lorvavik.phone.ocr.R;

/**
 * A question with two buttons on the scan screens (leave, delete a card, submit an incomplete
 * set). Either button closes the dialog after telling the listener.
 */
public class CloseTackDialog extends Dialog {
    private final TextView tvTitle;
    private final TextView tvLeft;
    private final TextView tvRight;

    public CloseTackDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_close_tack);
        tvTitle = findViewById(R.id.tv_tack_dialog_title);
        tvLeft = findViewById(R.id.tv_tack_dialog_left);
        tvRight = findViewById(R.id.tv_tack_dialog_right);
    }

    public void setLeftText(String text) {
        tvLeft.setText(text);
    }

    public void setRightText(String text) {
        tvRight.setText(text);
    }

    public void setViewGiveAndCancelClick(String title, final ViewGiveAndCancelClick click) {
        tvTitle.setText(title);
        tvLeft.setOnClickListener(v -> {
            dismiss();
            click.giveUp();
        });
        tvRight.setOnClickListener(v -> {
            dismiss();
            click.oK();
        });
    }
}
