package com.lorvavik.prepare.beans;

/**
 * 备课相关撤销发布的bean
 */
public class CancelPublishBean {

}
