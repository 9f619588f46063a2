/*
 * Hosts one child fragment inside a FrameLayout it builds, using its own child fragment manager.
 * setChild stores the fragment and attaches it at once if the view exists, and otherwise
 * onActivityCreated attaches it later.
 */
package com.lorvavik.phone.commons.views.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment

class WrapFragment : Fragment() {

    private var child: Fragment? = null

    fun setChild(fragment: Fragment) {
        // Setting the same fragment again returns early, so no repeated replace is committed.
        if (child == fragment) return
        child = fragment
        attachChild()
    }

    fun getChild(): Fragment? = child

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return FrameLayout(inflater.context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // The generated id gives replace() a container id to target.
            id = View.generateViewId()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        attachChild()
    }

    private fun attachChild() {
        //检查页面环境
        if (activity == null || activity?.isFinishing == true || view == null) return
        //加载页面
        if (child != null) {
            // commitAllowingStateLoss still commits after state is saved, but the change may be
            // lost on restore.
            childFragmentManager.beginTransaction().replace(view!!.id, child!!).commitAllowingStateLoss()
        } else {
            // With no child, a blank Fragment fills the container.
            childFragmentManager.beginTransaction().replace(view!!.id, Fragment()).commitAllowingStateLoss()
        }
    }
}
