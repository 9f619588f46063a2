/*
 * Model of subjects grouped by stage, parsed from the head teacher and school subject queries.
 * Each stage has an id and a list of subjects, and each subject has an id and a name; unlike the
 * grade model, stages here carry no name.
 */
package com.lorvavik.phone.person_center.beans;

import java.util.List;

/**
 * The subjects taught, by stage.
 */
public class SchoolSubject {
    private List<StageListBean> stageList;

    public List<StageListBean> getStageList() {
        return stageList;
    }

    public static class StageListBean {
        private int stageId;
        private List<SubjectListBean> subjectList;

        public int getStageId() {
            return stageId;
        }

        public List<SubjectListBean> getSubjectList() {
            return subjectList;
        }

        public static class SubjectListBean {
            private int subjectId;
            private String subjectName;

            public int getSubjectId() {
                return subjectId;
            }

            public String getSubjectName() {
                return subjectName;
            }
        }
    }
}
