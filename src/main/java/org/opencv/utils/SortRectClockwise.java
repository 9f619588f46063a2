package org.opencv.utils;

import org.opencv.core.Point;

import java.util.ArrayList;
import java.util.List;

/** Orders the four star centres of a card clockwise from the top left: TL, TR, BR, BL. */
public final class SortRectClockwise {
    private SortRectClockwise() {
    }

    public static List<Point> sortPointClockwise(List<Point> points) {
        List<Point> sorted = new ArrayList<>(points);
        if (sorted.size() != 4) {
            return sorted;
        }
        Point tl = sorted.get(0), tr = tl, br = tl, bl = tl;
        for (Point p : sorted) {
            if (p.x + p.y < tl.x + tl.y) tl = p;
            if (p.x + p.y > br.x + br.y) br = p;
            if (p.x - p.y > tr.x - tr.y) tr = p;
            if (p.y - p.x > bl.y - bl.x) bl = p;
        }
        List<Point> out = new ArrayList<>();
        out.add(tl);
        out.add(tr);
        out.add(br);
        out.add(bl);
        return out;
    }
}
