/*
 * Top-level helpers, named MainTabHelperKt for Java: a network-error toast that falls back to a
 * string resource, and a check for whether a paged list has more pages.
 */
@file:JvmName("MainTabHelperKt")

package com.lorvavik.prepare.commons

import com.lorvavik.phone.commons.widgets.Ext
import com.lorvavik.prepare.R
import com.lorvavik.prepare.utils.ToastUtil

fun toastOnNetworkError(msg: String?) {
    ToastUtil.toast(Ext.getApplication(), msg ?: Ext.getApplication().getString(R.string.prepare_lessons_load_error_net))
}

fun checkResponseHasMore(
    currentPage: Int?,
    totalPage: Int?,
    listSize: Int?,
    minPageSize: Int,
): Boolean {
    if (listSize == null || listSize < 1) {
        return false
    }
    // Without paging info, a full page means there may be more: with minPageSize 20, a list of 20
    // gives true and a list of 19 gives false.
    return if (currentPage == null || totalPage == null) {
        listSize >= minPageSize
    } else {
        return currentPage < totalPage
    }
}
