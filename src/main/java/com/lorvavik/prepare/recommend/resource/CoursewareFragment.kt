/*
 * A resource list fragment of type 1. On a click it builds a Resource with resType 1, fileType
 * "ppt" and the current account uid, then opens it through OpenFileRouterActivity. The fragment
 * itself serves as the OkGo request tag, so its pending requests are cancelled in onDestroy.
 */
package com.lorvavik.prepare.recommend.resource

import android.support.v4.app.Fragment
import com.lzy.okgo.OkGo
import com.lorvavik.phone.commons.account.AccountManger
import com.lorvavik.prepare.beans.RecommendDataBean
import com.lorvavik.prepare.model.Resource
import com.lorvavik.prepare.multimedia.view.OpenFileRouterActivity

class CoursewareFragment : BaseResourceListFragment() {

    override fun getFragmentType(): Int {
        return 1
    }

    override fun onResourceClick(resource: RecommendDataBean) {
        // If the fragment is detached, context is null and the click does nothing.
        context?.apply {
            OpenFileRouterActivity.startActivity(this, Resource().apply {
                this.resId = resource.resId
                this.resType = 1
                this.fileType = "ppt"
                this.isFavorite = resource.isFavorite
                this.isMine = resource.isMine
                this.name = resource.name
                this.uid = AccountManger.uid
            }, true)
        }
    }

    override fun getOkGoTag(): CoursewareFragment {
        return this
    }

    override fun onDestroy() {
        // Cancels before super.onDestroy so that tagged requests stop before teardown completes.
        OkGo.getInstance().cancelTag(this)
        super.onDestroy()
    }

    companion object {
        fun newInstance(): Fragment {
            return CoursewareFragment()
        }
    }
}
