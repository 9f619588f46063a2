/*
 * Server response whose data carries a single count of unverified students.
 */
package com.lorvavik.phone.person_center.beans;

import com.lorvavik.phone.commons.net.model.BaseResponseResult;

public class UnverifyStudentResponse extends BaseResponseResult {

    public UnverifyStudentBean data;

    public static class UnverifyStudentBean {
        public int count;
    }
}
