/*
 * Shared class-type values, plus the key used for class type in both Fragment arguments and
 * list-request JSON.
 */
package com.lorvavik.phone.person_center.config;

public class PersonConfig {

    public static final String CLASSTYPE = "classType";

    //行政班
    public static final int ADMINISTRATIVE_CLASS = 0;
    //教学班
    public static final int TEACHER_CLASS = 3;

    public static final int ADMINISTRATIVE_TEACHER_CLASS = 11;
}
