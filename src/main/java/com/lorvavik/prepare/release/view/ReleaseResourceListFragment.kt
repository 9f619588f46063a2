/*
 * Shows the release list layout. When its goRelease view is tapped, it calls every callback in
 * onRelease in order.
 */
package com.lorvavik.prepare.release.view

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lorvavik.prepare.R

class ReleaseResourceListFragment : Fragment() {
    /**
     * The host adds listeners here; if the list is empty, a tap does nothing.
     */
    var onRelease =  ArrayList<()->Unit>(1)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_prepare_relese_list, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
    }

    private fun initView() {
        // This runs from onActivityCreated, which comes after onCreateView, so view is already
        // set.
        val goReleaseView = view!!.findViewById<TextView>(R.id.goRelease)
        goReleaseView.setOnClickListener {
            onRelease.forEach { it() }
        }
    }
}
