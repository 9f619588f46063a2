/*
 * Lists exercises and opens a tapped item in the resource detail screen, with the exercise-detail
 * title. The Resource it passes has resType fixed at 2 and fileType fixed at "simul", whatever the
 * item's own type fields hold. Only id, name, favourite and ownership flags come from the item,
 * plus the current uid and module type. The fragment is its own OkGo tag, so onDestroy cancels the
 * requests tagged with it.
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
 * 习题
 */
class ExercisesFragment : ClassResourceListFragment() {
    companion object {
        fun newInstance(): Fragment {
            return ExercisesFragment()
        }
    }

    override fun onResourceClick(resource: RecommendDataBean) {
        // Nothing happens when the fragment has no context.
        context?.let {
            DetailManger.setDetailTitle(StartClassDetailStyle().also {
                it.setNavigationTitle(getString(R.string.prepare_lessons_exercise_detail))
            })
            ResourceUtil.startActivity(it, Resource().also {
                it.resId = resource.resId
                it.resType = 2
                it.fileType = "simul"
                it.isFavorite = resource.isFavorite
                it.isMine = resource.isMine
                it.name = resource.name
                it.uid = AccountManger.getUid()
                // fromType is the module type from ClassResourceListFragment, which is 2.
                it.fromType = getModuleType()
            }, false)
        }
    }

    override fun getOkGoTag(): ExercisesFragment {
        return this
    }

    override fun getFragmentType(): Int {
        return 2
    }

    override fun onDestroy() {
        // Cancels pending requests tagged with this fragment before the base teardown runs.
        OkGo.getInstance().cancelTag(this)
        super.onDestroy()
    }
}
