package com.lorvavik.phone.commons.widgets.lighter.shape;

import android.graphics.Path;
import android.graphics.RectF;

/** Cuts an oval around the highlighted view instead of the default rectangle. */
public class OvalShape {
    public void addTo(Path path, RectF bounds) {
        path.addOval(bounds, Path.Direction.CW);
    }
}
