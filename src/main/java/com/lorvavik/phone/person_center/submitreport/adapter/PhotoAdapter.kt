/*
 * Shows a swipeable gallery in which each page inflates item_show_image and loads lists[position]
 * into its PickerPhotoView with Glide. setData swaps the list and notifies the pager.
 */
package com.lorvavik.phone.person_center.submitreport.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.lorvavik.phone.commons.widgets.photoview.PickerPhotoView
import com.lorvavik.phone.person_center.R

class PhotoAdapter(var activity: Activity, var lists: List<String>) : PagerAdapter() {
    fun setData(lists: List<String>) {
        this.lists = lists
        notifyDataSetChanged()
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun getCount(): Int {
        return lists.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(activity).inflate(R.layout.item_show_image,
                container, false)
        val photoView = view.findViewById<PickerPhotoView>(R.id.photoView)
        Glide.with(activity).load(lists[position]).into(photoView)
        // The inflated root view is both added to the container and returned as the page key. This
        // is why isViewFromObject compares the view with the key, and why destroyItem can cast the
        // key back to View to remove it.
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
