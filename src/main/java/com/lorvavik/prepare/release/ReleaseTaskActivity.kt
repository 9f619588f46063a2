/*
 * Hosts a two-page pager with the resource list first and the attribute page second. The list's
 * release action moves the pager to the second page.
 */
package com.lorvavik.prepare.release

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.lorvavik.prepare.R
import com.lorvavik.prepare.release.view.NoScrollViewPager
import com.lorvavik.prepare.release.view.ReleaseAttributeFragment
import com.lorvavik.prepare.release.view.ReleaseResourceListFragment
import com.lorvavik.prepare.release.view.ReleaseViewPagerAdapter

internal class ReleaseTaskActivity : AppCompatActivity() {
    /**
     * These fragments are created with the activity and added to the adapter in this order, so
     * they sit at positions 0 and 1.
     */
    private val releaseResourceListFragment = ReleaseResourceListFragment()
    private val releaseAttributeFragment = ReleaseAttributeFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_prepare_lessons_relese)
        initView()
    }

    private fun initView() {
        val viewPageView = findViewById<NoScrollViewPager>(R.id.viewPager)
        val releaseViewPagerAdapter = ReleaseViewPagerAdapter(supportFragmentManager)
        releaseViewPagerAdapter.addFragment(releaseResourceListFragment)
        releaseViewPagerAdapter.addFragment(releaseAttributeFragment)
        viewPageView.adapter = releaseViewPagerAdapter
        // This is registered before the user can tap. Index 1 is the attribute fragment because of
        // the order of the addFragment calls above.
        releaseResourceListFragment.onRelease.add {
            val viewPage = viewPageView
            viewPage.currentItem = 1
        }
    }

}
