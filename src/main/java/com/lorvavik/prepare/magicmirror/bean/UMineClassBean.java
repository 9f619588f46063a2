package com.lorvavik.prepare.magicmirror.bean;

import java.io.Serializable;

/**
 * Serializable, so it can be passed through Intent extras and Bundles.
 */
public class UMineClassBean implements Serializable {
    public String classCode;//班级编号
    public Long classId;//班级id
    public String className;//班级名称
    public int gradeId;//年级id
    public String gradeName;//年级名称
    public int studentSize;//班级人数
    public String type;//1教学班，0行政班
    
}
