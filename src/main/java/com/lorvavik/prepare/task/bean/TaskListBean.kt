/*
 * Holds one page of tasks, with the page count and page number.
 */
package com.lorvavik.prepare.task.bean

import java.util.ArrayList

data class TaskListBean(
    var list: ArrayList<TaskBean>? = null,
    var pageCount: Int = 0,
    var pageNum: Int = 0
)
