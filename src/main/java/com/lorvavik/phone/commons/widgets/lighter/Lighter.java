/*
 * A guide is built with with, addHighlight and the setters, then show attaches a full-window
 * GuideLayout to the decor view and steps through the parameters in order. next moves step past
 * parameters without a target view, hands the found one to GuideLayout.showStep, which cuts the
 * hole and places the tip, and reports onShow with that parameter's index. Past the last parameter
 * the layout is detached and onDismiss fires.
 */
package com.lorvavik.phone.commons.widgets.lighter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lorvavik.phone.commons.widgets.lighter.interfaces.OnLighterListener;
import com.lorvavik.phone.commons.widgets.lighter.parameter.LighterParameter;
import com.lorvavik.phone.commons.widgets.lighter.parameter.MarginOffset;

import java.util.ArrayList;
import java.util.List;

/**
 * A step-by-step guide over an activity: each step dims the screen but for a hole around its
 * highlighted view and shows its tip beside it; a tap goes to the next step, and after the last
 * the guide is removed. A step whose view can't be found is skipped.
 */
public class Lighter {
    private final Activity activity;
    private final List<LighterParameter> parameters = new ArrayList<>();
    private int backgroundColor = 0xB4000000;
    private OnLighterListener listener;
    private GuideLayout guide;
    /**
     * Index into parameters of the step on screen; -1 before show so the first next lands on 0.
     */
    private int step = -1;

    private Lighter(Activity activity) {
        this.activity = activity;
    }

    public static Lighter with(Activity activity) {
        return new Lighter(activity);
    }

    public Lighter setBackgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    public Lighter setOnLighterListener(OnLighterListener listener) {
        this.listener = listener;
        return this;
    }

    public Lighter addHighlight(LighterParameter parameter) {
        parameters.add(parameter);
        return this;
    }

    public void show() {
        // While a guide is on screen, show does nothing.
        if (activity == null || guide != null) return;
        guide = new GuideLayout(activity);
        // A tap on the overlay advances one step.
        guide.setOnClickListener(v -> next());
        ((ViewGroup) activity.getWindow().getDecorView()).addView(guide,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        next();
    }

    private void next() {
        step++;
        while (step < parameters.size() && target(parameters.get(step)) == null) step++;
        if (step >= parameters.size()) {
            ((ViewGroup) guide.getParent()).removeView(guide);
            guide = null;
            if (listener != null) listener.onDismiss();
            return;
        }
        guide.showStep(parameters.get(step), target(parameters.get(step)));
        if (listener != null) listener.onShow(step);
    }

    private View target(LighterParameter p) {
        // A given view wins over the id; an id not found in the activity yields null and the step
        // is skipped.
        return p.highlightedView != null ? p.highlightedView : activity.findViewById(p.highlightedViewId);
    }

    @SuppressLint("ViewConstructor")
    private class GuideLayout extends FrameLayout {
        private final Path hole = new Path();

        GuideLayout(Context context) {
            super(context);
            // A ViewGroup skips onDraw unless this is cleared, and the dim layer is drawn there.
            setWillNotDraw(false);
        }

        void showStep(LighterParameter p, View target) {
            // Drops the previous step's tip.
            removeAllViews();
            int[] at = new int[2], self = new int[2];
            target.getLocationInWindow(at);
            getLocationInWindow(self);
            // Converts the target into this layout's coordinates and widens it by the offsets on
            // each side, e.g. a 50x40 view at (100,200) with offsets 10 and 5 gives 90,195 to
            // 160,245.
            RectF bounds = new RectF(at[0] - self[0] - p.shapeXOffset, at[1] - self[1] - p.shapeYOffset,
                    at[0] - self[0] + target.getWidth() + p.shapeXOffset, at[1] - self[1] + target.getHeight() + p.shapeYOffset);
            hole.reset();
            if (p.lighterShape != null) p.lighterShape.addTo(hole, bounds);
            else hole.addRect(bounds, Path.Direction.CW);

            // Inflated against this layout without attaching, then measured unconstrained so LEFT
            // and TOP can subtract its size.
            View tip = LayoutInflater.from(getContext()).inflate(p.tipLayoutId, this, false);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            MarginOffset o = p.tipViewRelativeOffset;
            tip.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            // LEFT puts the tip's right edge rightOffset left of the hole and TOP its bottom edge
            // bottomOffset above; any other direction places it below.
            switch (p.tipViewRelativeDirection) {
                case LighterParameter.LEFT:
                    lp.leftMargin = (int) bounds.left - tip.getMeasuredWidth() - o.rightOffset;
                    lp.topMargin = (int) bounds.top + o.topOffset;
                    break;
                case LighterParameter.RIGHT:
                    lp.leftMargin = (int) bounds.right + o.leftOffset;
                    lp.topMargin = (int) bounds.top + o.topOffset;
                    break;
                case LighterParameter.TOP:
                    lp.leftMargin = (int) bounds.left + o.leftOffset;
                    lp.topMargin = (int) bounds.top - tip.getMeasuredHeight() - o.bottomOffset;
                    break;
                default:
                    lp.leftMargin = (int) bounds.left + o.leftOffset;
                    lp.topMargin = (int) bounds.bottom + o.topOffset;
                    break;
            }
            addView(tip, lp);
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.save();
            // Everything outside the hole is filled with backgroundColor; save and restore keep
            // the clip from reaching the tip, which is drawn after onDraw.
            canvas.clipOutPath(hole);
            canvas.drawColor(backgroundColor);
            canvas.restore();
        }
    }
}
