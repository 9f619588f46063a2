/*
 * Generic callback that hands back one result of type T, which may be null.
 */
package com.lorvavik.prepare.release.callback

/**
 *  任务回调
 */

interface TaskCallback<T> {
    fun call(item:T?)
}
