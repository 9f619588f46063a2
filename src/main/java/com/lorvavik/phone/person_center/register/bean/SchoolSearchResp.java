/*
 * Response of a school lookup, giving one school's id, name and organization type, plus a list of
 * stages that each have an id and a name.
 */
package com.lorvavik.phone.person_center.register.bean;

import com.lorvavik.phone.commons.net.model.BaseResponseResult;

import java.util.List;

public class SchoolSearchResp extends BaseResponseResult {

    public Data data;
    static public class Data {
        public Long schoolId;
        public String schoolName;
        public List<Stage> stageList;
        public Long orgType;
    }

    static public class Stage {
        public Long stageId;
        public String stageName;
    }
}
