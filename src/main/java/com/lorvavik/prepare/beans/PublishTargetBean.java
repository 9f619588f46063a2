/*
 * Describes one target a prepared lesson can be published to: type, id and name.
 */
package com.lorvavik.prepare.beans;

/**
 * 我的备课本中，发布后选择发布对象列表的bean
 */
public class PublishTargetBean {

    public Long targetType;
    public String targetId;
    public String targetName;
}
