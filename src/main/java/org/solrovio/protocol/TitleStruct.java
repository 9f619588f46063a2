/*
 * Plain Gson-mapped record: fields are filled by reflection from the keys in @SerializedName, and
 * the accessors only read and write them without checks.
 */
package org.solrovio.protocol;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Element of the list built by SolrovioUtils.parseTitleStruct. Unlike Request, struct_id here is a
 * String, and SolrovioUtils compares it by exact text, so "01" does not count as "1".
 */
public class TitleStruct {
    /**
     * This is null when the JSON has no struct_id, and the isAll checks in SolrovioUtils then
     * treat the entry as a non-match.
     */
    @Expose
    @SerializedName("struct_id")
    private String struct_id;
    @Expose
    @SerializedName("value")
    private int value;
    @Expose
    @SerializedName("options")
    private int options;
    @Expose
    @SerializedName("co")
    private String co;
    /**
     * index is text while rectIndex below is an int, so the two cannot be compared without
     * parsing.
     */
    @Expose
    @SerializedName("index")
    private String index;
    @Expose
    @SerializedName("rectIndex")
    private int rectIndex;
    /**
     * This is null when absent. Each OptionInfo carries a ratio and a row_index, both 0 when their
     * keys are missing.
     */
    @Expose
    @SerializedName("optionInfo")
    private List<OptionInfo> optionInfo;

    /**
     * As a non-static inner class, each instance is tied to an enclosing TitleStruct.
     */
    public class OptionInfo {
        @Expose
        @SerializedName("ratio")
        private int ratio;
        @Expose
        @SerializedName("row_index")
        private int row_index;

        public int getRatio() {
            return ratio;
        }

        public void setRatio(int ratio) {
            this.ratio = ratio;
        }

        public int getRow_index() {
            return row_index;
        }

        public void setRow_index(int row_index) {
            this.row_index = row_index;
        }
    }

    public String getCo() {
        return co;
    }

    public void setCo(String co) {
        this.co = co;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public List<OptionInfo> getOptionInfo() {
        return optionInfo;
    }

    public void setOptionInfo(List<OptionInfo> optionInfo) {
        this.optionInfo = optionInfo;
    }

    public int getOptions() {
        return options;
    }

    public void setOptions(int options) {
        this.options = options;
    }

    public int getRectIndex() {
        return rectIndex;
    }

    public void setRectIndex(int rectIndex) {
        this.rectIndex = rectIndex;
    }

    public String getStruct_id() {
        return struct_id;
    }

    public void setStruct_id(String struct_id) {
        this.struct_id = struct_id;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
