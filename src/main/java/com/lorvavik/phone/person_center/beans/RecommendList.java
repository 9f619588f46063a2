package com.lorvavik.phone.person_center.beans;

import com.lorvavik.prepare.beans.ClassInfo;

import java.util.List;

/**
 * One page of classes: the page shown (pageNum) out of pageCount.
 */
public class RecommendList {
    private int pageNum;
    private int pageCount;
    private List<ClassInfo> list;

    public int getPageNum() {
        return pageNum;
    }

    public int getPageCount() {
        return pageCount;
    }

    public List<ClassInfo> getList() {
        return list;
    }
}
