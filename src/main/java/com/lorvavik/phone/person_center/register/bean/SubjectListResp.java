/*
 * Response listing subjects under data.subjectList, where each subject has an id and a name.
 */
package com.lorvavik.phone.person_center.register.bean;

import com.lorvavik.phone.commons.net.model.BaseResponseResult;

import java.util.List;

public class SubjectListResp extends BaseResponseResult {

    public Data data;
    static public class Data {
        public List<Subject> subjectList;
    }

    static public class Subject {
        public Long subjectId;
        public String subjectName;
    }
}
