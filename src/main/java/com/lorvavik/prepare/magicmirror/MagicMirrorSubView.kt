/*
 * Callbacks for the first page and for later pages. Lists may be null, and code and msg are null
 * for network or parse failures.
 */
package com.lorvavik.prepare.magicmirror

import com.lorvavik.prepare.magicmirror.bean.MirrorResListResp

interface MagicMirrorSubView {

    fun onFirstPageLoaded(list: List<MirrorResListResp.ResourceInfo>?, hasMore: Boolean)
    fun onFirstPageError(code: Int?, msg: String?)
    fun onNextPageLoaded(list: List<MirrorResListResp.ResourceInfo>?, hasMore: Boolean)
    fun onNextPageError(code: Int?, msg: String?)

}
