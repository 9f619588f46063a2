/*
 * Presenter contract with two lifecycle hooks, onStart and onDestroy, that implementers must
 * provide.
 */
package com.lorvavik.phone.person_center.base

interface IBasePresenter {
    fun onStart()

    fun onDestroy()
}
