/*
 * Receives the U and K loaded together, either of which may be null, or the first error from
 * either step.
 */
package com.lorvavik.prepare.magicmirror

import com.lorvavik.prepare.beans.LastSelectedCatalogBean
import com.lorvavik.prepare.magicmirror.bean.MirrorLastUResp

interface MagicMirrorTabView {

    fun onUKLoaded(u: MirrorLastUResp.MirrorLastUBean?, k: LastSelectedCatalogBean?)
    fun onUKError(errorCode: Int?, errorMsg: String?)
}
