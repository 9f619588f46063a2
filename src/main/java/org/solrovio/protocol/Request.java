/*
 * Gson data object for one entry, keyed by the JSON names in @SerializedName, with an optional
 * list of Subtitle entries that repeat most of the same fields one level down. Its getters and
 * setters only read and write fields, with no validation or conversion. Every field carries
 * @Expose, so a Gson built with excludeFieldsWithoutExposeAnnotation still reads and writes all of
 * them.
 */
package org.solrovio.protocol;

import android.graphics.Point;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Keys absent from the JSON leave ints at 0, the boolean at false, and strings and lists at null,
 * so a missing count cannot be told apart from an explicit 0.
 */
public class Request {
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("blanks")
    private int blanks;
    @Expose
    @SerializedName("uniformity")
    private boolean uniformity;
    /**
     * title_type and blank_type are plain strings, and no allowed set of values is checked here.
     */
    @Expose
    @SerializedName("title_type")
    private String title_type;
    @Expose
    @SerializedName("struct_id")
    private int struct_id;
    @Expose
    @SerializedName("blank_type")
    private String blank_type;
    @Expose
    @SerializedName("options")
    private int options;
    @Expose
    @SerializedName("words")
    private List<String> words;
    @Expose
    @SerializedName("value")
    private int value;
    @Expose
    @SerializedName("locations")
    private List<Point> locations;
    @Expose
    @SerializedName("subtitles")
    private List<Subtitle> subtitles;

    /**
     * As a non-static inner class, each instance is tied to an enclosing Request. It has its own
     * subtitle text but no title, uniformity, title_type or nested subtitles.
     */
    public class Subtitle {
        @Expose
        @SerializedName("subtitle")
        private String subtitle;
        @Expose
        @SerializedName("blank_type")
        private String blank_type;
        @Expose
        @SerializedName("options")
        private int options;
        @Expose
        @SerializedName("struct_id")
        private int struct_id;
        @Expose
        @SerializedName("blanks")
        private int blanks;
        @Expose
        @SerializedName("value")
        private int value;
        @Expose
        @SerializedName("words")
        private List<String> words;
        @Expose
        @SerializedName("locations")
        private List<Point> locations;

        public String getSubtitle() {
            return subtitle;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public String getBlank_type() {
            return blank_type;
        }

        public void setBlank_type(String blank_type) {
            this.blank_type = blank_type;
        }

        public int getOptions() {
            return options;
        }

        public void setOptions(int options) {
            this.options = options;
        }

        public int getStruct_id() {
            return struct_id;
        }

        public void setStruct_id(int struct_id) {
            this.struct_id = struct_id;
        }

        public int getBlanks() {
            return blanks;
        }

        public void setBlanks(int blanks) {
            this.blanks = blanks;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

        /**
         * List getters and setters pass the same list object in and out, so edits made through
         * either side change this object's state.
         */
        public List<String> getWords() {
            return words;
        }

        public void setWords(List<String> words) {
            this.words = words;
        }

        public List<Point> getLocations() {
            return locations;
        }

        public void setLocations(List<Point> locations) {
            this.locations = locations;
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getBlanks() {
        return blanks;
    }

    public void setBlanks(int blanks) {
        this.blanks = blanks;
    }

    /**
     * Gson reads and writes the uniformity field directly, not through this is-style getter.
     */
    public boolean isUniformity() {
        return uniformity;
    }

    public void setUniformity(boolean uniformity) {
        this.uniformity = uniformity;
    }

    public String getTitle_type() {
        return title_type;
    }

    public void setTitle_type(String title_type) {
        this.title_type = title_type;
    }

    public int getStruct_id() {
        return struct_id;
    }

    public void setStruct_id(int struct_id) {
        this.struct_id = struct_id;
    }

    public String getBlank_type() {
        return blank_type;
    }

    public void setBlank_type(String blank_type) {
        this.blank_type = blank_type;
    }

    public int getOptions() {
        return options;
    }

    public void setOptions(int options) {
        this.options = options;
    }

    public List<String> getWords() {
        return words;
    }

    public void setWords(List<String> words) {
        this.words = words;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public List<Point> getLocations() {
        return locations;
    }

    public void setLocations(List<Point> locations) {
        this.locations = locations;
    }

    /**
     * Returns the stored list itself, which may be null, so callers iterating it must handle the
     * absent case.
     */
    public List<Subtitle> getSubtitles() {
        return subtitles;
    }

    public void setSubtitles(List<Subtitle> subtitles) {
        this.subtitles = subtitles;
    }

}
