package com.lorvavik.phone.person_center.academic

/**
 * Delivers the data of one query, or the failure that ended it.
 */
interface IActionDataCallBack<T> {
    fun callBack(data: T)

    fun onError(throwable: Throwable)
}
