/*
 * Wraps a list of cancel-publish reasons, in the shape of a list response.
 */
package com.lorvavik.prepare.beans;

import java.util.List;

public class CancelPublishReasonListBean {

    public List<CancelPublishReasonBean> list;
}
