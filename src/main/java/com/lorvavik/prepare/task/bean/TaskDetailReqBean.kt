/*
 * Pairs a task id with a scene type, which defaults to -1.
 */
package com.lorvavik.prepare.task.bean

class TaskDetailReqBean {
    var taskId = 0
    var sceneType = -1
}
