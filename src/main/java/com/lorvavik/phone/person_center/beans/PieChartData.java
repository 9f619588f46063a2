package com.lorvavik.phone.person_center.beans;

import java.util.List;

/**
 * The slices of a pie chart. value is a fraction of the whole; num is the slice's degrees, which
 * the chart view works out from value.
 */
public class PieChartData {
    public List<PieData> pieDataList;
    private boolean isShow;

    public void setPieDataList(List<PieData> pieDataList) {
        this.pieDataList = pieDataList;
    }

    public boolean isShow() {
        return isShow;
    }

    public static class PieData {
        private String name;
        private float value;
        private int colorId;
        private String content;
        private float num;

        public PieData(String name, float value, int colorId, String content) {
            this.name = name;
            this.value = value;
            this.colorId = colorId;
            this.content = content;
        }

        public float getValue() {
            return value;
        }

        public int getColorId() {
            return colorId;
        }

        public String getContent() {
            return content;
        }

        public float getNum() {
            return num;
        }

        public void setNum(float num) {
            this.num = num;
        }
    }
}
