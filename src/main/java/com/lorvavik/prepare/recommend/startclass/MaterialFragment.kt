/*
 * Lists class materials of mixed kinds. Unlike the fixed-type pages, a click copies resType and
 * fileType from the tapped item. The detail title is then chosen from those type fields.
 * getDetailTitleName maps type codes to one of three string resources and resolves code 11 through
 * the file type. The assembled Resource then opens the detail screen.
 */
package com.lorvavik.prepare.recommend.startclass

import androidx.fragment.app.Fragment
import com.lorvavik.phone.commons.account.AccountManger
import com.lorvavik.phone.commons.resource.DetailManger
import com.lorvavik.phone.commons.resource.ResourceUtil
import com.lorvavik.phone.commons.resource.beans.Resource
import com.lorvavik.prepare.R
import com.lorvavik.prepare.beans.RecommendDataBean

/**
 * 课堂资料
 */
class MaterialFragment : ClassResourceListFragment() {

    companion object {
        fun newInstance(): Fragment {
            return MaterialFragment()
        }
    }

    override fun onResourceClick(resource: RecommendDataBean) {
        context?.let {
            // Built before the title is chosen, because the title lookup reads its resType and
            // fileType.
            val detailResource = Resource().also {
                it.resId = resource.resId
                it.resType = resource.resType
                it.fileType = resource.fileType
                it.isFavorite = resource.isFavorite
                it.isMine = resource.isMine
                it.name = resource.name
                it.uid = AccountManger.getUid()
                it.fromType = getModuleType()
            }
            DetailManger.setDetailTitle(StartClassDetailStyle().also {
                it.setNavigationTitle(getString(getDetailTitleName(detailResource.resType, detailResource.fileType)))
            })
            ResourceUtil.startActivity(it, detailResource, false)
        }
    }

    /**
     * 获取详情页标题对应的资源
     */
    private fun getDetailTitleName(resType: Int, fileType: String?): Int {
        // Codes 1, 3, 4, 5 and 10 get the courseware title, and 2 and 201 the exercise title. Any
        // other code gets the generic resource-detail title. For example, resType 4 gives
        // prepare_lessons_courseware_info.
        return when (resType) {
            1, 3, 4, 5, 10 -> {
                R.string.prepare_lessons_courseware_info
            }
            2, 201 -> {
                R.string.prepare_lessons_exercise_detail
            }
            11 -> {
                // Code 11 is mapped to a type code from fileType by
                // ResourceUtil.getResTypeByFileType, then looked up again with that code.
                getDetailTitleName(ResourceUtil.getResTypeByFileType(fileType), fileType)
            }
            else -> R.string.prepare_lessons_resource_detail
        }
    }

    override fun getOkGoTag(): MaterialFragment {
        return this
    }

    override fun getFragmentType(): Int {
        return 12
    }
}
