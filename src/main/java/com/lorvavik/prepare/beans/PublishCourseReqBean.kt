/*
 * Request body for publishing to several classes at once, with a list of class ids, name,
 * resources, scene and start/end window; it has no toString.
 */
package com.lorvavik.prepare.beans

import java.util.ArrayList

class PublishCourseReqBean {
    var classId //  班级主键ID
            : ArrayList<Int>? = null
    var directoryId //  款目ID
            = 0
    var endTimestamp //  结束时间
            = 0L
    var name //  名称
            : String? = null
    var resources //  发布资源列表
            : ArrayList<PublishResource>? = null

    var sceneType //  场景类型
            = 0
    var startTimetamp //  开始时间
            = 0L
    var systemId //  教学进度目录ID
            = 0
}
