/*
 * Callback contract a catalog screen implements to receive the data or error message of each of
 * the two requests CatalogPresenter makes.
 */
package com.lorvavik.prepare.catalog.base

import com.lorvavik.prepare.catalog.beans.KLevelBean
import com.lorvavik.prepare.catalog.beans.KListBean

interface ICatalogView{
    fun onGetKListSuccess(kList: KListBean)
    fun onGetKListFail(msg:String)
    fun ongetLevelsSuccess(source:KLevelBean)
    fun ongetLevelsFail(msg: String)

}
