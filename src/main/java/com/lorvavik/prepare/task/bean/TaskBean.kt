package com.lorvavik.prepare.task.bean

/**
 * 任务信息
 */
data class TaskBean(
    var endTimestamp: Long = 0,
    var name: String? = null,
    var publishTime: Long = 0,
    var publishTimeFormat: String? = null,
    var resourceCount: Int = 0,
    var state: Int = 0,
    var targetList: String? = null,
    var targetType: Int = -1,
    var taskId: Int = -1,
    var isExpired: Boolean = false
)
