/*
 * Single-method callback telling a listener that data changed, without details.
 */
package com.lorvavik.prepare.release.callback

interface OnDataChangeListener {

    fun onChange()

}
