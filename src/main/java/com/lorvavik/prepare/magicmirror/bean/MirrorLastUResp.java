/*
 * Network response wrapper whose data holds one MirrorLastUBean: a class id and list of class ids,
 * type, group id, name, and a student id and number, all boxed so each can be null.
 */
package com.lorvavik.prepare.magicmirror.bean;

import com.lorvavik.phone.commons.net.model.BaseResponseResult;

import java.util.List;

public class MirrorLastUResp extends BaseResponseResult {
    public MirrorLastUBean data;

    public static class MirrorLastUBean{
        public Long classId;
        public String type;
        public Long groupId;
        public List<Long> classIds;
        public String name;
        public Long studentId;
        public Integer studentNumber;
    }
}
