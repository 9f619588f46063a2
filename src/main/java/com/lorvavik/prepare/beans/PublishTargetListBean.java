/*
 * Holds one page of publish targets with the page count and page number.
 */
package com.lorvavik.prepare.beans;

import java.util.List;

public class PublishTargetListBean {

    public int pageCount;
    public int pageNum;
    public List<PublishTargetBean> list;
}
