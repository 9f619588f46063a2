/*
 * Callbacks a view implements to receive favorite results from FavoritePresenter.
 */
package com.lorvavik.prepare.recommend.observe

interface FavoriteResUI {
    fun favoriteSuccess(resId: String, isFavorite: Boolean)
    fun favoriteOnFailedApi(errorCode: Int, msg: String)
    fun favoriteOnFailedService(errorCode: Int, msg: String)
}
