/*
 * Response data for a registration review, giving the applicant's phone, name and sex, the school
 * and its type, the stage, the subject, the review status and any refusal reason.
 */
package com.lorvavik.phone.person_center.register.examine.bean;

import com.lorvavik.phone.commons.net.model.BaseResponseResult;

import java.io.Serializable;

public class RegisterExamineResponse extends BaseResponseResult {

    public RegisterExamineInfo data;

    /**
     * Implements Serializable, so the whole info object can be stored as a Bundle or Intent extra.
     */
    public static class RegisterExamineInfo implements Serializable {

        public String phone;
        public String userName;
        public Integer sex;
        public Integer schoolType;

        // 机构类型
        public Integer orgType;

        public Long schoolId;
        public String schoolName;

        /**
         * 学段/年级
         */
        public Long stageId;
        public String stageName;

        //学科id
        public Long subjectId;
        //学科名称
        public String subjectName;

        // 审核状态
        public Integer verifyStatus;

        public String refuseReason; //驳回原因
    }
}
