/*
 * Callbacks a screen implements to show loading, paged class results, page errors and empty
 * states.
 */
package com.lorvavik.prepare.release.view

import com.lorvavik.prepare.beans.ClassInfo

interface IGradeView {
    fun startLoading()
    fun dismissLoading()
    fun success(classInfos: ArrayList<ClassInfo>,loadPage:Int)
    fun error(loadPage:Int)
    fun noMore()
    fun noData()
}
