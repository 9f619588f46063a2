/*
 * Wraps a fixed set of fragments and optional titles for LazyLoadFragmentPagerAdapter. Both arrays
 * are copied into lists at construction, the page count is the fragment count, and each position
 * returns its own fragment and title. Construction rejects a non-empty title array whose size
 * differs from the fragments; a null or empty array means no titles.
 */
package com.lorvavik.prepare.recommend

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.lorvavik.teacher.phone.widgets.library.viewpager.LazyLoadFragmentPagerAdapter

open class SimpleFragmentPagerAdapter(
    fm: FragmentManager,
    fragments: Array<Fragment>,
    titles: Array<out CharSequence>? = null
) : LazyLoadFragmentPagerAdapter(fm) {

    private val fragments = mutableListOf<Fragment>().apply { addAll(fragments.toList()) }
    private val titles = mutableListOf<CharSequence>()
        .apply { if (titles != null) addAll(titles.toList()) }

    init {
        if (this.titles.isNotEmpty() && this.titles.size != this.fragments.size)
            throw IllegalArgumentException("title.size:${this.titles.size} != fragments.size:${this.fragments.size}")
    }

    /**
     * Returns null when titles were not given.
     */
    override fun getPageTitle(position: Int): CharSequence? = titles.getOrNull(position)

    override fun getItem(position: Int): Fragment? = fragments[position]

    override fun getCount(): Int = fragments.size

    /**
     * Any exception from the base finishUpdate is printed and dropped instead of reaching the
     * caller.
     */
    override fun finishUpdate(container: ViewGroup) {
        try {
            super.finishUpdate(container)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
