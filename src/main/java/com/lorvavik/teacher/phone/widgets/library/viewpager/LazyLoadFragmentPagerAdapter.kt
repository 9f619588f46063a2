/*
 * Batches every fragment operation between startUpdate and finishUpdate into one lazily begun
 * transaction. Fragments that getItem creates wait in lazyItems until setPrimaryItem adds them
 * under a tag built from the container id and the position, and that tag lets instantiateItem
 * reattach them later.
 */
package com.lorvavik.teacher.phone.widgets.library.viewpager

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.viewpager.widget.PagerAdapter

/**
 * Fragment pager adapter that adds a page's fragment only when the page first becomes the current
 * one, so neighbouring pages load nothing until they are shown. Added fragments stay and are
 * detached when their page is destroyed.
 */
abstract class LazyLoadFragmentPagerAdapter(private val fragmentManager: FragmentManager) : PagerAdapter() {

    private var transaction: FragmentTransaction? = null
    private var currentPrimaryItem: Fragment? = null
    /**
     * Holds fragments that getItem created but that were not yet added, keyed by page position.
     */
    private val lazyItems = HashMap<Int, Fragment>()

    abstract fun getItem(position: Int): Fragment?

    override fun startUpdate(container: ViewGroup) {
        if (container.id == View.NO_ID) {
            throw IllegalStateException("ViewPager with adapter $this requires a view id")
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val tag = makeFragmentName(container.id, position.toLong())
        // A fragment added earlier for this page is found by its tag and reattached instead of
        // being built again.
        var fragment = fragmentManager.findFragmentByTag(tag)
        if (fragment != null) {
            currentTransaction().attach(fragment)
        } else {
            fragment = getItem(position) ?: throw IllegalStateException("No fragment at $position")
            // Added on first display in setPrimaryItem.
            lazyItems[position] = fragment
        }
        if (fragment !== currentPrimaryItem) {
            fragment.setMenuVisibility(false)
            @Suppress("DEPRECATION")
            fragment.userVisibleHint = false
        }
        return fragment
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        val fragment = `object` as Fragment
        // A page destroyed while still lazy was never added, so removing it from the map is
        // enough. Otherwise the fragment is detached and kept for reattaching.
        if (lazyItems.remove(position) == null) {
            currentTransaction().detach(fragment)
        }
    }

    @Suppress("DEPRECATION")
    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        val fragment = `object` as Fragment
        lazyItems.remove(position)?.let {
            // Opening at page 0 with pages 0 and 1 instantiated adds only page 0. Page 1 stays in
            // lazyItems until it becomes primary.
            currentTransaction().add(container.id, it, makeFragmentName(container.id, position.toLong()))
        }
        if (fragment !== currentPrimaryItem) {
            currentPrimaryItem?.setMenuVisibility(false)
            currentPrimaryItem?.userVisibleHint = false
            fragment.setMenuVisibility(true)
            fragment.userVisibleHint = true
            currentPrimaryItem = fragment
        }
    }

    override fun finishUpdate(container: ViewGroup) {
        // Runs the whole batch synchronously, and the next operation then starts a fresh
        // transaction.
        transaction?.commitNowAllowingStateLoss()
        transaction = null
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean = (`object` as Fragment).view === view

    private fun currentTransaction(): FragmentTransaction =
        transaction ?: fragmentManager.beginTransaction().also { transaction = it }

    private fun makeFragmentName(viewId: Int, id: Long) = "android:switcher:$viewId:$id"
}
