/*
 * A resource list fragment of type 2. On a click it builds a Resource with resType 2, fileType
 * "simul", the bean's name and flags, and the current account uid, then opens it through
 * OpenFileRouterActivity. The fragment acts as its own OkGo tag, and onDestroy cancels its
 * requests.
 */
package com.lorvavik.prepare.recommend.resource

import android.support.v4.app.Fragment
import com.lzy.okgo.OkGo
import com.lorvavik.phone.commons.account.AccountManger
import com.lorvavik.prepare.beans.RecommendDataBean
import com.lorvavik.prepare.model.Resource
import com.lorvavik.prepare.multimedia.view.OpenFileRouterActivity

class ExercisesFragment : BaseResourceListFragment() {
    override fun getFragmentType(): Int {
        return 2
    }

    override fun onResourceClick(resource: RecommendDataBean) {
        // Without an attached context the click is ignored. Otherwise the context is passed with a
        // non-null assertion.
        if (context != null) {
            OpenFileRouterActivity.startActivity(context!!, Resource().apply {
                this.resId = resource.resId
                this.resType = 2
                this.fileType = "simul"
                this.isFavorite = resource.isFavorite
                this.isMine = resource.isMine
                this.name = resource.name
                this.uid = AccountManger.uid
            }, true)
        }
    }

    override fun getOkGoTag(): ExercisesFragment {
        return this
    }

    override fun onDestroy() {
        OkGo.getInstance().cancelTag(this)
        super.onDestroy()
    }

    companion object {
        fun newInstance(): Fragment {
            return ExercisesFragment()
        }
    }
}
