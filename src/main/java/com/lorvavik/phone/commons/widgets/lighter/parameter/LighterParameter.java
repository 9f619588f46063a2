/*
 * Holds the settings of one highlight step in public mutable fields and fills them through a
 * chained Builder that writes straight into a single instance. Nothing here reads the fields; they
 * are read when the step is shown.
 */
package com.lorvavik.phone.commons.widgets.lighter.parameter;

import android.view.View;

import com.lorvavik.phone.commons.widgets.lighter.shape.OvalShape;

/**
 * One guide step: the view to highlight (or its id, looked up when the step shows), the tip layout
 * and where it stands: direction 0 left of the view, 1 right, 2 above, 3 below.
 */
public class LighterParameter {
    /**
     * These are the four values meant for tipViewRelativeDirection, but
     * setTipViewRelativeDirection stores any int without checking it against this range.
     */
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int TOP = 2;
    public static final int BOTTOM = 3;

    public View highlightedView;
    /**
     * View.NO_ID marks the id as unset, so a step configured only through setHighlightedView keeps
     * this default.
     */
    public int highlightedViewId = View.NO_ID;
    public int tipLayoutId;
    public int tipViewRelativeDirection = BOTTOM;
    /**
     * Starts as an all-zero margin, so leaving the offset unset adds no margin on any side.
     */
    public MarginOffset tipViewRelativeOffset = new MarginOffset(0, 0, 0, 0);
    /** Null: a rectangle. */
    public OvalShape lighterShape;
    public float shapeXOffset;
    public float shapeYOffset;

    public static class Builder {
        /**
         * One object is created per Builder, and build hands out this same object. Calling a
         * setter after build therefore changes the parameter already returned, and a second build
         * returns the identical instance.
         */
        private final LighterParameter parameter = new LighterParameter();

        public Builder setHighlightedView(View view) {
            parameter.highlightedView = view;
            return this;
        }

        public Builder setHighlightedViewId(int id) {
            parameter.highlightedViewId = id;
            return this;
        }

        public Builder setTipLayoutId(int layoutId) {
            parameter.tipLayoutId = layoutId;
            return this;
        }

        public Builder setTipViewRelativeDirection(int direction) {
            parameter.tipViewRelativeDirection = direction;
            return this;
        }

        public Builder setTipViewRelativeOffset(MarginOffset offset) {
            parameter.tipViewRelativeOffset = offset;
            return this;
        }

        public Builder setLighterShape(OvalShape shape) {
            parameter.lighterShape = shape;
            return this;
        }

        public Builder setShapeXOffset(float offset) {
            parameter.shapeXOffset = offset;
            return this;
        }

        public Builder setShapeYOffset(float offset) {
            parameter.shapeYOffset = offset;
            return this;
        }

        public LighterParameter build() {
            return parameter;
        }
    }
}
