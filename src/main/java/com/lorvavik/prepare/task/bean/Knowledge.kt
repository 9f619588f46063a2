/*
 * Holds one knowledge point's numeric id and its name.
 */
package com.lorvavik.prepare.task.bean

/**
 * 知识点
 */
class Knowledge {
    var kid = 0
    var kname: String? = null
}
