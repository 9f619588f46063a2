/*
 * Wraps an Android PopupWindow configured through the nested PopupWindowBuilder, whose setters
 * write straight into the fields of a private instance. create() runs build(), which takes the
 * given view or inflates the layout and optionally dims the host activity window. build() then
 * creates the PopupWindow, applies the stored settings, measures a size when none was given and
 * picks one of two outside-touch modes. The show methods only delegate to that window, so they do
 * nothing before create(). Dismissal goes through this class's onDismiss, which calls dissmiss to
 * notify the caller's listener and restore the activity window's alpha.
 */
package com.lorvavik.phone.commons.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class OkCustonPopWindow implements PopupWindow.OnDismissListener{

    private final static String TAG = "CustomPopWindow";
    /**
     * Activity context
     */
    private Context mContext;
    /**
     * PopupWindow 对象
     */
    private PopupWindow mPopupWindow;
    /**
     * PopupWindow 的宽，优先顺序为 自定义宽高，传入布局的宽高，PopupWindow宽高默认填充传入布局宽高
     */
    private int mWidth, mHeight;
    /**
     * 是否具有获取焦点的能力
     */
    private boolean mIsFocusable = true;
    /**
     * 是否点击PopupWindow之外的地方取消PopupWindow
     */
    private boolean mIsOutside = true;
    /**
     * PopupWindow 布局文件
     */
    private int mResLayoutId = -1;
    /**
     * Set by setView(View) or inflated from mResLayoutId in build; each setView overload clears
     * the other source, so the last call wins.
     */
    private View mContentView;
    /**
     * 动画效果
     */
    private int mAnimationStyle = -1;
    /**
     * 是否允许PopupWindow的范围超过屏幕范围
     */
    private boolean mClippEnable = true;
    /**
     * 是否忽略遮挡类型
     */
    private boolean mIgnoreCheekPress = false;
    /**
     * 设置mode
     */
    private int mInputMode = -1;
    /**
     * 设置软键盘 mode
     */
    private int mSoftInputMode = -1;
    /**
     * 设置PopupWindow触摸
     */
    private boolean mTouchable = true;
    /**
     * 绑定触摸事件
     */
    private View.OnTouchListener mOnTouchListener;
    /**
     * 绑定消失监听
     */
    private PopupWindow.OnDismissListener mOnDismissListener;
    /**
     * 是否设置window背景色
     */
    private boolean mIsBackgroundDark = false;
    /**
     * Used when the requested dim alpha is not strictly between 0 and 1.
     */
    private final static float DEFAULT_ALPHA = 0.70f;
    /**
     * 0 by default, which falls back to DEFAULT_ALPHA.
     */
    private float mBackgroundDrakValue = 0.0f;
    /**
     * Host activity window, set only when background dimming is on; dissmiss restores its alpha to
     * 1 only when it is non-null.
     */
    private Window mWindow;
    /**
     * When true, focus, outside touch and a transparent background follow the builder settings.
     * When false, outside touches are swallowed and only Back or code can close the popup.
     */
    private boolean enableOutsideTouchDisMiss = true;

    /**
     * Instances come only from PopupWindowBuilder.
     */
    private OkCustonPopWindow(Context context) {
        mContext = context;
    }

    /**
     * After build, holds the measured width if no full size was given.
     */
    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /*******************************************************************************
     * 相对某个控件的位置（有偏移, 相对ViewGroup，左上角）
     ************************************************************************************/

    public OkCustonPopWindow showAsDropDown(View anchor, int xOff, int yOff) {
        // mPopupWindow is null until create() has run, so this call is then a no-op; returning
        // this allows chaining.
        if (null != mPopupWindow) {
            mPopupWindow.showAsDropDown(anchor, xOff, yOff);
        }
        return this;
    }

    public OkCustonPopWindow showAsDropDown(View anchor) {
        if (null != mPopupWindow) {
            mPopupWindow.showAsDropDown(anchor);
        }
        return this;
    }

    public OkCustonPopWindow showAsDropDown(View anchor, int xOff, int yOff, int gravity) {
        if (null != mPopupWindow) {
            mPopupWindow.showAsDropDown(anchor, xOff, yOff, gravity);
        }
        return this;
    }

    /*******************************************************************************
     * 相对于父控件的位置（例如正中央Gravity.CENTER, 下方Gravity.BOTTOM等），可以设置偏移或无偏移
     ************************************************************************************/
    public OkCustonPopWindow showAtLocation(View parent, int gravity, int x, int y) {
        if (null != mPopupWindow) {
            mPopupWindow.showAtLocation(parent, gravity, x, y);
        }
        return this;
    }

    /**
     * 设置属性，如果你有需要添加就在这里设置
     * 提供了常规属性 其他属性你可以自由设置
     */
    private void apply(PopupWindow popupWindow) {
        //设置可以允许超出屏幕
        popupWindow.setClippingEnabled(mClippEnable);
        if (mIgnoreCheekPress) {
            popupWindow.setIgnoreCheekPress();
        }
        if (mInputMode != -1) {
            popupWindow.setInputMethodMode(mInputMode);
        }
        if (mSoftInputMode != -1) {
            popupWindow.setSoftInputMode(mSoftInputMode);
        }
        // This listener is replaced later in build by setOnDismissListener(this); the caller's
        // listener is reached through dissmiss instead.
        if (null != mOnDismissListener) {
            popupWindow.setOnDismissListener(mOnDismissListener);
        }
        // In the non-dismissable mode build installs its own interceptor, which replaces this one.
        if (null != mOnTouchListener) {
            popupWindow.setTouchInterceptor(mOnTouchListener);
        }
        popupWindow.setTouchable(mTouchable);
    }

    /**
     * Must run before any show call; the host window dimming is applied here, at create time, not
     * when the popup is shown.
     */
    private PopupWindow build() {
        if (null == mContentView) {
            // Inflated with a null parent, so the root tag's layout attributes are ignored.
            mContentView = LayoutInflater.from(mContext).inflate(mResLayoutId, null);
        }
        // The content view's context must be an Activity, or this cast throws ClassCastException.
        Activity activity = (Activity) mContentView.getContext();
        if (null != activity) {
            if (mIsBackgroundDark) {
                // E.g. setBgDarkAlpha(0.5f) gives 0.5, while the default 0 or a value of 1 gives
                // 0.70.
                float alpha = (mBackgroundDrakValue > 0) && (mBackgroundDrakValue < 1) ? mBackgroundDrakValue : DEFAULT_ALPHA;
                mWindow = activity.getWindow();
                WindowManager.LayoutParams params = mWindow.getAttributes();
                params.alpha = alpha;
                // Sets the activity window's own alpha and its dim-behind flag; only the alpha is
                // reset in dissmiss.
                mWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                mWindow.setAttributes(params);
            }
        }
        // 外面设置了宽高时使用设置的宽高，否则包裹内容
        if (mWidth != 0 && mHeight != 0) {
            mPopupWindow = new PopupWindow(mContentView, mWidth, mHeight);
        } else {
            mPopupWindow = new PopupWindow(mContentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // 如果外面没有设置动画，使用默认动画
        if (mAnimationStyle != -1) {
            mPopupWindow.setAnimationStyle(mAnimationStyle);
        }
        apply(mPopupWindow);

        // Either dimension at 0 counts as unset, e.g. size(300, 0) gets a wrap-content window and
        // both fields are overwritten by the measured size.
        if (mWidth == 0 || mHeight == 0) {
            // UNSPECIFIED lets the content report its natural size; these values later bound the
            // outside-touch check.
            mPopupWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            //如果外面没有设置宽高的情况下,计算宽高并赋值
            mWidth = mPopupWindow.getContentView().getMeasuredWidth();
            mHeight = mPopupWindow.getContentView().getMeasuredHeight();
        }
        // Registering this class last means the platform dismiss callback always lands in
        // onDismiss, whatever apply set.
        mPopupWindow.setOnDismissListener(this);
        if (!enableOutsideTouchDisMiss) {
            // Focus is required so the content view can receive the Back key handled below.
            mPopupWindow.setFocusable(true);
            // 设置popwindow外点击是否关闭 这里必须为false
            mPopupWindow.setOutsideTouchable(false);
            //设置backgroundDrawable为null
            mPopupWindow.setBackgroundDrawable(null);
            // 这里也是一样必须获取焦点
            mPopupWindow.getContentView().setFocusable(true);
            mPopupWindow.getContentView().setFocusableInTouchMode(true);
            //点击返回关闭popup
            mPopupWindow.getContentView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int i, KeyEvent keyEvent) {
                    // The first Back key event dismisses the popup and is consumed; other keys
                    // pass on.
                    if (i == KeyEvent.KEYCODE_BACK) {
                        mPopupWindow.dismiss();
                        return true;
                    }
                    return false;
                }
            });
            //拦截触摸外部的事件，不关闭popup
            mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Coordinates are relative to the content view, e.g. with mWidth 200 a down at
                    // x -5 or x 200 is outside and consumed, while x 199 passes through.
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    //监听触摸外部
                    if ((event.getAction() == MotionEvent.ACTION_DOWN) && ((x < 0) || (x >= mWidth) || (y < 0) || (y >= mHeight))) {
                        Log.e(TAG, "out side ");
                        Log.e(TAG, "width:" + mPopupWindow.getWidth() + "height:" + mPopupWindow.getHeight() + " x:" + x + " y  :" + y);
                        return true;
                    } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        // Touches the system reports as outside the window are consumed as well,
                        // so they never close the popup.
                        Log.e(TAG, "out side ...");
                        return true;
                    }
                    // Touches inside the content go on to normal handling.
                    return false;
                }
            });
        } else {
            mPopupWindow.setFocusable(mIsFocusable);
            // Transparent background so only the content view is visible.
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
            // 设置popwindow外点击是否关闭
            mPopupWindow.setOutsideTouchable(mIsOutside);
        }
        //update为强制刷新状态
        mPopupWindow.update();
        return mPopupWindow;
    }

    /**
     * PopupWindow 消失回调
     */
    @Override
    public void onDismiss() {
        // Called by the platform after the popup has closed; dissmiss then finds it not showing
        // and runs the listener and the alpha reset.
        dissmiss();
    }

    /*******************************************************************************
     * 辅助方法
     ************************************************************************************/

    /**
     * 关闭PopupWindow
     */
    public void dissmiss() {
        // A showing popup is dismissed first; its onDismiss comes back here once, so the
        // listener and the alpha reset run one time.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            return;
        }
        // Runs each time dissmiss is reached with the popup not showing, including a call made
        // before it was ever shown.
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss();
        }
        if (null != mWindow) {
            // Restores full opacity to the activity window dimmed in build.
            WindowManager.LayoutParams params = mWindow.getAttributes();
            params.alpha = 1.0f;
            mWindow.setAttributes(params);
        }
    }

    /**
     * Null until create() has run.
     */
    public PopupWindow getPopupWindow() {
        return mPopupWindow;
    }

    /**
     * 内部类，用于节省代码
     */
    static public class PopupWindowBuilder {
        /**
         * The instance being configured; create() returns this same object.
         */
        private OkCustonPopWindow mCustomPopWindow;

        public PopupWindowBuilder(Context context) {
            mCustomPopWindow = new OkCustonPopWindow(context);
        }

        /**
         * 设置 PopupWindow 宽高
         */
        public PopupWindowBuilder
        size(int width, int height) {
            // A 0 in either value makes build wrap and measure the content instead.
            mCustomPopWindow.mWidth = width;
            mCustomPopWindow.mHeight = height;
            return this;
        }

        /**
         * 是否获取焦点，默认为ture
         */
        public PopupWindowBuilder setFocusable(boolean focusable) {
            mCustomPopWindow.mIsFocusable = focusable;
            return this;
        }

        /**
         * 设置弹出的布局
         */
        public PopupWindowBuilder setView(int resLayoutId) {
            // Clears any view given earlier so build inflates this layout.
            mCustomPopWindow.mResLayoutId = resLayoutId;
            mCustomPopWindow.mContentView = null;
            return this;
        }

        /**
         * 设置弹出的布局
         */
        public PopupWindowBuilder setView(View view) {
            // Clears the layout id; this view is used as is.
            mCustomPopWindow.mContentView = view;
            mCustomPopWindow.mResLayoutId = -1;
            return this;
        }

        /**
         * 设置外部是否可以点击
         *
         * @param touchable 是否设置外部可以相应
         */
        public PopupWindowBuilder setOutsideTouchable(boolean touchable) {
            mCustomPopWindow.mIsOutside = touchable;
            return this;
        }

        /**
         * 设置弹窗动画
         */
        public PopupWindowBuilder setAnimationStyle(int animationStyle) {
            mCustomPopWindow.mAnimationStyle = animationStyle;
            return this;
        }

        /**
         * 设置弹窗是否允许超出屏幕
         */
        public PopupWindowBuilder setClippingEnable(boolean enable) {
            mCustomPopWindow.mClippEnable = enable;
            return this;
        }

        /**
         * 设置是否忽略遮挡物
         */
        public PopupWindowBuilder setIgnoreCheekPress(boolean ignoreCheek) {
            mCustomPopWindow.mIgnoreCheekPress = ignoreCheek;
            return this;
        }

        /**
         * 当弹窗有输入框时，设置弹窗的模式（属性比较复杂，可以参考Android PopupWindow类的介绍）
         */
        public PopupWindowBuilder setInputMethodMode(int mode) {
            mCustomPopWindow.mInputMode = mode;
            return this;
        }

        /**
         * 设置弹窗消失监听
         */
        public PopupWindowBuilder setOnDissmissListener(PopupWindow.OnDismissListener onDismissListener) {
            mCustomPopWindow.mOnDismissListener = onDismissListener;
            return this;

        }

        /**
         * 可以设置弹出软键盘时的模式 （属性比较复杂，可以参考Android PopupWindow类的介绍）
         */
        public PopupWindowBuilder setSoftInputMode(int softInputMode) {
            mCustomPopWindow.mSoftInputMode = softInputMode;
            return this;
        }

        /**
         * 设置弹窗是否可以点击
         */
        public PopupWindowBuilder setTouchable(boolean touchable) {
            mCustomPopWindow.mTouchable = touchable;
            return this;
        }

        /**
         * 设置弹窗内点击事件，可以根据自己需求自行处理，连同mIsOutSide();
         * 例如点击弹窗外消失，但是点击弹窗内区域不消失问题
         */
        public PopupWindowBuilder setTouchIntercepter(View.OnTouchListener touchIntercepter) {
            mCustomPopWindow.mOnTouchListener = touchIntercepter;
            return this;
        }

        /**
         * 是否主动设置window背景色
         */
        public PopupWindowBuilder enableBackgroundDark(boolean enable) {
            mCustomPopWindow.mIsBackgroundDark = enable;
            return this;
        }

        /**
         * 窗口背景变暗时的透明度
         */
        public PopupWindowBuilder setBgDarkAlpha(float dark) {
            // Values outside the open range 0 to 1 fall back to 0.70 in build; only read when
            // enableBackgroundDark(true) is set.
            mCustomPopWindow.mBackgroundDrakValue = dark;
            return this;
        }

        public PopupWindowBuilder enableOutsideTouchableDissmiss(boolean disMiss) {
            // false swallows outside touches and leaves only Back to close; true uses the
            // setOutsideTouchable and setFocusable settings.
            mCustomPopWindow.enableOutsideTouchDisMiss = disMiss;
            return this;
        }

        /**
         * 创建弹窗
         */
        public OkCustonPopWindow create() {
            // 构建PopupWindow
            mCustomPopWindow.build();
            return mCustomPopWindow;
        }
    }

}
