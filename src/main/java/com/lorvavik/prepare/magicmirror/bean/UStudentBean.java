/*
 * Serializable student record with name, pinyin, icon, sex and status codes, a creation time
 * string, a type, the student id and the ids of every class the student belongs to.
 */
package com.lorvavik.prepare.magicmirror.bean;

import java.io.Serializable;
import java.util.List;

public class UStudentBean implements Serializable {
    public String createTime;
    public String icon;
    public String name;
    public String pinyin;
    public int sex;
    public int status;
    public String type;
    public List<Long> classIds;
    public Long studentId;
}
