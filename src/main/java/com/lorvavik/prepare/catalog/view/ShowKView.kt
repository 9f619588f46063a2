/*
 * Shows a list of Kbean items in a RecyclerView inside an overlay layout, and hides the overlay
 * when that layout is tapped. The constructor sets up the adapter, with the activity as its
 * listener, and a linear layout manager. show fills the adapter, makes the overlay visible and
 * sizes the list to its rows, while dismiss hides it again.
 */
package com.lorvavik.prepare.catalog.view

import android.view.View
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lorvavik.prepare.R
import com.lorvavik.prepare.catalog.adapters.KlistAdpter
import com.lorvavik.prepare.catalog.beans.Kbean
import pulltorefresh.DensityUtil

class ShowKView(activity: CatalogActivity, var view: RelativeLayout) {
    lateinit var rv: RecyclerView
    lateinit var klistAdpter: KlistAdpter
    lateinit var linearLayoutManager: LinearLayoutManager
    init {
        rv = view.findViewById<RecyclerView>(R.id.rv_klist)
        klistAdpter = KlistAdpter(activity)
        klistAdpter.setListener(activity)
        linearLayoutManager = LinearLayoutManager(activity)
        rv.adapter = klistAdpter
        rv.layoutManager = linearLayoutManager
        view.setOnClickListener{
            dismiss()
        }
    }
    fun show(datas: List<Kbean>){
        // Calling show while the overlay is already visible does nothing, so the list data is not
        // replaced until dismiss has run.
        if (this.view.visibility == View.VISIBLE)
            return
        klistAdpter.setData(datas)
        this.view.visibility = View.VISIBLE

        val lp = rv.layoutParams

        // at most 8 rows of 60dp are shown
        if (datas.size <= 8) {
            // For 3 items the height is 3 × 60dp converted to pixels, and an empty list gives a
            // height of 0.
            lp.height = datas.size * DensityUtil.dip2px(rv.context, 60f)
        } else {
            lp.height = 8 * DensityUtil.dip2px(rv.context, 60f)
        }
        rv.layoutParams = lp
    }
    fun dismiss(){
        if(this.view.visibility == View.GONE)
            return
        this.view.visibility = View.GONE
    }
}
