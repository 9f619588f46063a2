package com.lorvavik.prepare.task.bean

/**
 * One page of the publish history: the scene type of a tab (TaskConstant.TaskType) and the page
 * number.
 */
class TaskListReqBean {
    var sceneType = -1
    var pageNum = 1
}
