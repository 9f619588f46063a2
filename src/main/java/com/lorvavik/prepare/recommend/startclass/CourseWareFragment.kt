/*
 * Lists courseware and opens a tapped item in the resource detail screen. A click first sets the
 * detail title style, then starts the detail activity. The Resource it passes has resType fixed at
 * 1 and fileType fixed at "ppt", whatever the item's own type fields hold. The fragment is its own
 * OkGo tag, so onDestroy can cancel every request tagged with it.
 */
package com.lorvavik.prepare.recommend.startclass

import androidx.fragment.app.Fragment
import com.lzy.okgo.OkGo
import com.lorvavik.phone.commons.account.AccountManger
import com.lorvavik.phone.commons.resource.DetailManger
import com.lorvavik.phone.commons.resource.ResourceUtil
import com.lorvavik.phone.commons.resource.beans.Resource
import com.lorvavik.prepare.R
import com.lorvavik.prepare.beans.RecommendDataBean

/**
 * 备课模式，课件模式，ppt
 */
class CourseWareFragment : ClassResourceListFragment() {

    companion object {
        fun newInstance(): Fragment {
            return CourseWareFragment()
        }
    }

    override fun onResourceClick(resource: RecommendDataBean) {
        // Nothing happens when the fragment has no context, for example once it is detached.
        context?.let {
            DetailManger.setDetailTitle(StartClassDetailStyle().also {
                it.setNavigationTitle(getString(R.string.prepare_lessons_courseware_info))
            })
            // Only id, name, favourite and ownership flags come from the list item; the type
            // fields are fixed.
            ResourceUtil.startActivity(it, Resource().also {
                it.resId = resource.resId
                it.resType = 1
                it.fileType = "ppt"
                it.isFavorite = resource.isFavorite
                it.isMine = resource.isMine
                it.name = resource.name
                it.uid = AccountManger.getUid()
                // fromType is the module type from ClassResourceListFragment, which is 2.
                it.fromType = getModuleType()
            }, false)
        }
    }

    override fun getOkGoTag(): CourseWareFragment {
        return this
    }

    override fun getFragmentType(): Int {
        return 1
    }

    override fun onDestroy() {
        // Cancels pending requests tagged with this fragment before the base teardown runs.
        OkGo.getInstance().cancelTag(this)
        super.onDestroy()
    }
}
