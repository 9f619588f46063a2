/*
 * Answer-release setting with a Long timestamp and an integer mode, both zero until set.
 */
package com.lorvavik.prepare.beans

class PublishAnswerBean {
    var timestamp //  公布答案的时间点
            = 0L
    var type //  公布答案的方式
            = 0

    override fun toString(): String {
        return "PublishAnswerBean(timestamp=$timestamp, type=$type)"
    }
}
