/*
 * Base dialog that subclasses fill by supplying a layout id and init code. onCreate inflates the
 * layout as the content view, then calls initView, init and initListener in that order, so views
 * exist before init and listeners are attached last. Each show() then resizes the window from the
 * overridable gravity, width proportion and animation hooks. A click delivered to onClick
 * dismisses the dialog.
 */
package com.lorvavik.phone.commons.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

public abstract class BaseNormalDialog extends Dialog implements IBaseDialog, View.OnClickListener {

    protected Context mContext;
    protected View mRootView;
    private int screenWidth;

    public BaseNormalDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public BaseNormalDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    protected abstract int getLayoutId();

    protected abstract void init();

    protected void initView() {
    }

    protected void initListener() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the theme's window background with an empty drawable so only the inflated
        // layout shows.
        this.getWindow().setBackgroundDrawable(new BitmapDrawable());
        mRootView = LayoutInflater.from(mContext).inflate(getLayoutId(), null);

        setContentView(mRootView);
        initView();
        init();
        initListener();
    }

    @Override
    public void show() {
        super.show();

        // Runs after super.show(), which triggers onCreate on the first show, so sizing is applied
        // once the window and content exist and again on each show.
        setDialogParams();
    }

    private void setDialogParams() {
        if (getWindow() == null) {
            return;
        }
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.gravity = getGravity();
        // E.g. a 1080 px wide screen with the default 0.9 gives a 972 px wide dialog.
        layoutParams.width = (int) (getScreenWidth() * getScreenWidthProportion());
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Clearing decor padding keeps the computed width from being reduced by the window frame.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        if (getWindowAnimations() != 0) {
            getWindow().setWindowAnimations(getWindowAnimations());
        }
        layoutParams.dimAmount = 0.4f;
        getWindow().setAttributes(layoutParams);
    }

    protected int getGravity() {
        return Gravity.CENTER;
    }

    protected float getScreenWidthProportion() {
        return 0.9f;
    }

    protected float getVerticalMovement() {
        return 0f;
    }

    protected int getWindowAnimations() {
        return 0;
    }

    @Override
    public void showDialog() {
        show();
    }

    @Override
    public void hideDialog() {
        dismiss();
    }

    @Override
    public boolean isDialogShowing() {
        return isShowing();
    }

    @Override
    public void onClick(View v) {
        hideDialog();
    }

    public int getScreenWidth() {
        // 0 means not measured yet; the first result is cached for later shows.
        if (screenWidth != 0) {
            return screenWidth;
        }
        DisplayMetrics outMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        return screenWidth;
    }
}
