/*
 * Lists micro-video lessons and opens a tapped item in the resource detail screen. The detail
 * title is the item's own name rather than a fixed string. The Resource passed on copies resType
 * and fileType from the item, along with its id, name and flags. It also carries the current uid
 * and module type 2.
 */
package com.lorvavik.prepare.recommend.startclass

import androidx.fragment.app.Fragment
import com.lorvavik.phone.commons.account.AccountManger
import com.lorvavik.phone.commons.resource.DetailManger
import com.lorvavik.phone.commons.resource.ResourceUtil
import com.lorvavik.phone.commons.resource.beans.Resource
import com.lorvavik.prepare.beans.RecommendDataBean

/**
 * 备课模式，微课页
 */
class MicroVideoFragment : ClassResourceListFragment() {

    companion object {
        fun newInstance(): Fragment {
            return MicroVideoFragment()
        }
    }

    override fun onResourceClick(resource: RecommendDataBean) {
        context?.let {
            DetailManger.setDetailTitle(StartClassDetailStyle().also {
                // When the item has no name, no navigation title is set on the style.
                resource.name?.let { name ->
                    it.setNavigationTitle(name)
                }
            })
            ResourceUtil.startActivity(it, Resource().also {
                it.resId = resource.resId
                it.resType = resource.resType
                it.fileType = resource.fileType
                it.isFavorite = resource.isFavorite
                it.isMine = resource.isMine
                it.name = resource.name
                it.uid = AccountManger.getUid()
                // fromType is the module type from ClassResourceListFragment, which is 2.
                it.fromType = getModuleType()
            }, false)
        }
    }

    override fun getOkGoTag(): MicroVideoFragment {
        return this
    }

    override fun getFragmentType(): Int {
        return 9
    }
}
