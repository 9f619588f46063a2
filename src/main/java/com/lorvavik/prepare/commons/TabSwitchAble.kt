/*
 * Lets a host switch its displayed tab by index.
 */
package com.lorvavik.prepare.commons

interface TabSwitchAble {

    fun switchTab(index: Int)
}
