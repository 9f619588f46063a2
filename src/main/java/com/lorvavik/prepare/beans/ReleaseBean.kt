/*
 * Mutable holder of a Long timestamp and an Int type, both zero by default, with a readable
 * toString.
 */
package com.lorvavik.prepare.beans

class ReleaseBean {
    var timestamp: Long = 0
    var type: Int = 0
    override fun toString(): String {
        return "ReleaseBean(timestamp=$timestamp, type=$type)"
    }
}
