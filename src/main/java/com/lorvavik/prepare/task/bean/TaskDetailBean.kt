/*
 * Carries one task's details, including its knowledge points and resources, whose lists default to
 * null.
 */
package com.lorvavik.prepare.task.bean

class TaskDetailBean {
    var taskId = -1
    var name: String? = null
    var endTimestamp: Long = 0
    var resourceCount = 0
    var publishTime: Long = 0
    var state = -1
    var isExpired = false
    var knowledgeList: List<Knowledge>? = null
    var resList: List<ResBean>? = null
}
