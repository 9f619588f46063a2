/*
 * Feeds a ViewPager from a prebuilt fragment list, where position n returns fragments[n] and the
 * page count is the list size. fm must be non-null, because the constructor asserts it with !!.
 */
package com.lorvavik.phone.person_center.setting

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class ViewPagerAdapter(
    var fm: FragmentManager?,
    var fragments: ArrayList<LearnAllFragment>,
    var list: ArrayList<String>
) : FragmentPagerAdapter(fm!!) {

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }
}
