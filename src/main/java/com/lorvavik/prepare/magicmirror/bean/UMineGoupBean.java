/*
 * Serializable group record holding its own id, the owning classId, a name, a student count and a
 * type string.
 */
package com.lorvavik.prepare.magicmirror.bean;

import java.io.Serializable;

public class UMineGoupBean implements Serializable {
    public Long classId;
    public Long id;
    public String name;
    public int studentCount;
    public String type;
}
