/*
 * Holds one selectable reason for cancelling a publish: an id and display text.
 */
package com.lorvavik.prepare.beans;

public class CancelPublishReasonBean {
    public String id;
    public String content;
}
