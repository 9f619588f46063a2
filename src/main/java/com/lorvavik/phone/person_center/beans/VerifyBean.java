/*
 * Plain holder for a single public trace number string.
 */
package com.lorvavik.phone.person_center.beans;

public class VerifyBean {

    public String traceNum;
}
