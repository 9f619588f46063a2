/*
 * Serializable holder for one target: its numeric id, a type code whose values the comment below
 * lists, and a display name.
 */
package com.lorvavik.prepare.catalog.beans;

import java.io.Serializable;

public class UItem implements Serializable {
    public long targetId;
    //测评选课使用，资源类型字段(customID传参时的资源类别)如下：（123006为文字卷，123007为本地卷）
    // 16=知识框架目录，17=联考目录，18=统考目录，19=练习题目录，20=试题目录，21=文档目录，22=课件目录12=课例名称
    public int targetType;
    public  String targetName;

}
