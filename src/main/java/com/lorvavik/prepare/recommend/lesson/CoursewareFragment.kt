/*
 * Fragment of type 1 for courseware: clicking an item builds a Resource with resType 1 and file
 * type ppt, sets the detail title style, then opens the resource through ResourceUtil. Requests
 * tagged with this fragment are cancelled when it is destroyed.
 */
package com.lorvavik.prepare.recommend.lesson

import androidx.fragment.app.Fragment
import com.lzy.okgo.OkGo
import com.lorvavik.phone.commons.account.AccountManger
import com.lorvavik.phone.commons.resource.DetailManger
import com.lorvavik.phone.commons.resource.ResourceUtil
import com.lorvavik.phone.commons.resource.beans.Resource
import com.lorvavik.prepare.R
import com.lorvavik.prepare.beans.RecommendDataBean

class CoursewareFragment : PrepareLessonFragment() {
    override fun getFragmentType() = 1

    override fun onResourceClick(resource: RecommendDataBean) {
        // Nothing happens if the fragment has no context.
        context?.apply {
            val res = Resource().apply {
                resId = resource.resId
                resType = 1
                fileType = "ppt"
                isFavorite = resource.isFavorite
                isMine = resource.isMine
                name = resource.name
                uid = AccountManger.getUid()
                fromType = getModuleType()
            }
            var style = PrepareLessonDetailStyle().apply {
                setNavigationTitle(getString(R.string.prepare_lessons_courseware_info))
            }
            // The title style is set before the resource is opened.
            DetailManger.setDetailTitle(style)
            ResourceUtil.startActivity(this, res, true)
        }
    }

    companion object {
        fun newInstance(): Fragment = CoursewareFragment()
    }

    /**
     * The fragment itself is the OkGo tag, matching the cancelTag call in onDestroy.
     */
    override fun getOkGoTag()=this

    override fun onDestroy() {
        // Cancelling before super.onDestroy stops pending callbacks from reaching a destroyed
        // fragment.
        OkGo.getInstance().cancelTag(this)
        super.onDestroy()
    }

}
