/*
 * Base view contract whose only member is tokenInvalid, which every implementer must provide.
 */
package com.lorvavik.prepare.recommend.base

interface IBaseView {

    fun tokenInvalid()
}
