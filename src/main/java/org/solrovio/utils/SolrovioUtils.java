/*
 * Static helpers score rectangle overlap and parse a JSON array into TitleStruct objects. Two
 * instance checks classify a parsed list by its struct_id values, and they need an object even
 * though they use no fields.
 */
package org.solrovio.utils;

import android.graphics.Rect;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;

import org.solrovio.protocol.TitleStruct;

public class SolrovioUtils {

    /**
     * The overlap area is divided by r2's area alone, not by the union, and scores under 0.5
     * become 0. For r1 (0,0,10,10) and r2 (5,0,15,10), the overlap is 50 of 100, giving 0.5, which
     * is kept. Moving r2 to (6,0,16,10) gives 0.4, which is reported as 0.
     */
    public static float computeIou(Rect r1, Rect r2) {

        int r2Area = (r2.right - r2.left) * (r2.bottom - r2.top);
        int x1max = Math.max(r1.left, r2.left);
        int x2min = Math.min(r1.right, r2.right);
        int y1max = Math.max(r1.top, r2.top);
        int y2min = Math.min(r1.bottom, r2.bottom);
        float ratio = 0;
        // Strict comparisons: rectangles that only touch count as no overlap. Getting past this
        // check also requires r2 to have positive width and height, so r2Area is never 0 in the
        // division.
        if ((x1max < x2min) && (y1max < y2min)) {
            float space = (x2min - x1max) * (y2min - y1max);
            ratio = space / r2Area;
            if (ratio < 0.5) ratio = 0;
        }
        return ratio;
    }

    public static List<TitleStruct> parseTitleStruct(String json) {
        // The anonymous TypeToken subclass keeps the List<TitleStruct> element type. Gson returns
        // null for null or empty input.
        Type type = new TypeToken<List<TitleStruct>>() {
        }.getType();
        return new Gson().fromJson(json, type);
    }

    public boolean isAllObjective(List<TitleStruct> titleList) {
        List<String> objectiveStructIds = Arrays.asList("1", "2", "9");
        // An empty list passes both this check and isAllSubjective, since the loop never runs.
        for (TitleStruct titleStruct : titleList) {
            if (!objectiveStructIds.contains(titleStruct.getStruct_id()))
                return false;
        }
        return true;
    }

    public boolean isAllSubjective(List<TitleStruct> titleList) {
        List<String> subjectiveStructIds = Arrays.asList("3", "4");
        for (TitleStruct titleStruct : titleList) {
            if (!subjectiveStructIds.contains(titleStruct.getStruct_id()))
                return false;
        }
        return true;
    }
}
