/*
 * Callbacks through which the presenter delivers loadData's combined result or its error.
 */
package com.lorvavik.prepare.teaching

import com.lorvavik.prepare.beans.LastSelectedCatalogBean
import com.lorvavik.prepare.beans.PublishTargetBean

interface TeachingTabView {
    fun onSuccess(subject: LastSelectedCatalogBean?,list : List<PublishTargetBean>)
    fun onError(code:Int?, msg: String?)
}
