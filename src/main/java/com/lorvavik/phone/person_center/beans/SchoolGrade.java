/*
 * Model of a school's grades grouped by stage, filled by parsing the school grade query's
 * response. Each stage has an id, a name and a list of grades, and each grade has an id and a
 * name.
 */
package com.lorvavik.phone.person_center.beans;

import java.util.List;

/**
 * The grades of a school, by stage.
 */
public class SchoolGrade {
    /**
     * This is null when the parsed response has no stageList, because nothing here sets a default.
     */
    private List<StageListBean> stageList;

    public List<StageListBean> getStageList() {
        return stageList;
    }

    public static class StageListBean {
        private int stageId;
        private String stageName;
        private List<GradeListBean> gradeList;

        public int getStageId() {
            return stageId;
        }

        public String getStageName() {
            return stageName;
        }

        public List<GradeListBean> getGradeList() {
            return gradeList;
        }

        public static class GradeListBean {
            private int gradeId;
            private String gradeName;

            public int getGradeId() {
                return gradeId;
            }

            public String getGradeName() {
                return gradeName;
            }
        }
    }
}
