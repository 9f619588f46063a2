/*
 * Request body for publishing a task, with the same class list, ids, name and resources as
 * PublishCourseReqBean plus a time limit and nested answer-release and release settings. It has a
 * single endTimestamp and no start time. toString prints the nested beans through their own
 * toString.
 */
package com.lorvavik.prepare.beans

import java.util.ArrayList

class PublishTaskReqBean {
    var classId //  班级主键ID
            : ArrayList<Int>? = null
    var directoryId //  款目ID
            = 0
    var endTimestamp //  结束时间点时间戳
            = 0L
    var limitTime //  限制做题时间
            = 0
    var name //  名称
            : String? = null
    var publishAnswer //  发放答案设置项
            : PublishAnswerBean? = null
    var release //  发送
            : ReleaseBean? = null
    var resources //  发布资源列表
            : ArrayList<PublishResource>? = null
    var sceneType //  场景类型
            = 0
    var systemId //  教学进度目录ID
            = 0

    override fun toString(): String {
        return "PublishTaskReqBean(classId=$classId, directoryId=$directoryId, endTimestamp=$endTimestamp, limitTime=$limitTime, name=$name, publishAnswer=$publishAnswer, release=$release, resources=$resources, sceneType=$sceneType, systemId=$systemId)"
    }

}
