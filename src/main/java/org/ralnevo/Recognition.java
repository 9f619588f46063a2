/*
 * Carries one detection from a Classifier to its callers. The box can be replaced through
 * setLocation.
 */
package org.ralnevo;

import android.graphics.RectF;

/** One thing a Classifier found: its label, how sure it is (0..1) and where it lies. */
public class Recognition {
    private final String id;
    private final String title;
    private final Float confidence;
    private RectF location;

    public Recognition(String id, String title, Float confidence, RectF location) {
        this.id = id;
        this.title = title;
        this.confidence = confidence;
        this.location = location;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Float getConfidence() {
        return confidence;
    }

    public RectF getLocation() {
        // Returns a copy, so a caller that moves or scales the box leaves the stored one
        // unchanged.
        return new RectF(location);
    }

    public void setLocation(RectF location) {
        this.location = location;
    }

    @Override
    public String toString() {
        // Confidence prints as a percent with one decimal, so 0.873 gives (87.3%).
        return "[" + id + "] " + title + " " + String.format("(%.1f%%) ", confidence * 100.0f) + location;
    }
}
