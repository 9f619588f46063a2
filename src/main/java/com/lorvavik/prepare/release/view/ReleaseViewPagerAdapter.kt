/*
 * A pager adapter backed by a list, which shows fragments in the order addFragment was called.
 */
package com.lorvavik.prepare.release.view

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import java.util.ArrayList

class ReleaseViewPagerAdapter(fm: FragmentManager?) : FragmentPagerAdapter(fm) {

    private val listFragment  = ArrayList<Fragment>()

    override fun getItem(position: Int): Fragment {
        return listFragment[position]
    }

    override fun getCount(): Int {
        return listFragment.size
    }

    /**
     * Call this before the adapter is attached, because it does not call notifyDataSetChanged.
     */
    fun addFragment(fragment:Fragment){
        listFragment.add(fragment)
    }

}
