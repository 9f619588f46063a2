/*
 * Shows three task lists, one BaseTaskFragment per task type, as pages of a ViewPager tied to a
 * TabLayout whose tabs use a custom text view. onCreate first drops task fragments restored from
 * saved state. initView then fills fragmentList, and initListener wires the title bar, the tab
 * styling listener, the pager adapter and the tabs, in that order. The starting tab comes from an
 * int extra.
 */
package com.lorvavik.prepare.task

import android.os.Bundle
import android.util.TypedValue
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.google.android.material.tabs.TabLayout
import com.lorvavik.prepare.R
import com.lorvavik.prepare.task.history.BaseTaskFragment
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.activity_task.*

class TaskActivity : AppCompatActivity() {
    // Page order is list order (0 YUXI, 1 ZUOYE, 2 CEPING) and must match the task_tabTitles array
    // and the tab indices chosen at the end of initListener.
    private var fragmentList = mutableListOf<Fragment>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task)
        supportFragmentManager.apply {
            savedInstanceState?.let {
                // On recreation the fragment manager brings back the old task fragments. Removing
                // them keeps the pager adapter from reusing the restored ones instead of the new
                // instances in fragmentList.
                supportFragmentManager.fragments.filterIsInstance<BaseTaskFragment>()
                    .forEach {
                        beginTransaction().remove(it).commit()
                    }
            }
        }
        initView()
    }

    private fun initView() {
        fragmentList.add(
            BaseTaskFragment.newInstance(TaskConstant.TaskType.YUXI)
        )
        fragmentList.add(
            BaseTaskFragment.newInstance(TaskConstant.TaskType.ZUOYE)
        )
        fragmentList.add(
            BaseTaskFragment.newInstance(TaskConstant.TaskType.CEPING)
        )
        initListener()
    }

    private fun initListener() {
        titleBar.setNavigationClickListener {
            finish()
        }
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                Logger.i("tab $tab")
                // Reverses setSelectTextStyle; a tab without a custom view is skipped.
                val tabTv = tab?.customView?.findViewById<TextView>(com.lorvavik.prepare.R.id.tab_tv)
                tabTv?.paint?.isFakeBoldText = false
                tabTv?.setTextColor(
                    ContextCompat.getColor(
                        this@TaskActivity,
                        com.lorvavik.prepare.R.color.textColorSecondDark
                    )
                )
                tabTv?.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(com.lorvavik.prepare.R.dimen.sp_16))
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                Logger.i("tab $tab")
                val tabTv = tab.customView?.findViewById<TextView>(com.lorvavik.prepare.R.id.tab_tv)
                setSelectTextStyle(tabTv)
            }

        })
        viewPager.offscreenPageLimit = fragmentList.size
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return fragmentList[position]
            }

            override fun getCount(): Int {
                return fragmentList.size
            }
        }
        tabLayout.setupWithViewPager(viewPager)

        val tabTitles = resources.getStringArray(R.array.task_tabTitles)
        // setupWithViewPager built tabs from the adapter, which has no page titles, so they are
        // replaced by three tabs that get the custom layout below. The first tab added is
        // auto-selected before it has a custom view.
        tabLayout.removeAllTabs()
        tabLayout.addTab(tabLayout.newTab())
        tabLayout.addTab(tabLayout.newTab())
        tabLayout.addTab(tabLayout.newTab())
        for (i in 0 until tabLayout.tabCount) {
            val tabAt = tabLayout.getTabAt(i)
            tabAt?.setCustomView(R.layout.layout_task_tab_item)
            val tabTv = tabAt?.customView?.findViewById<TextView>(R.id.tab_tv)
            tabTv?.apply {
                text = tabTitles[i]
            }
            // Styled by hand because its automatic selection found no text view to style.
            if (i == 0) {
                setSelectTextStyle(tabTv)
            }
        }
        // A missing extra gives 0, which matches no type, so tab 0 stays selected. With 6 (ZUOYE),
        // tab 1 is selected, and the listener restyles tab 0 as unselected and tab 1 as selected.
        when (intent.getIntExtra(TaskConstant.IntentType.Selected, 0)) {
            TaskConstant.TaskType.YUXI -> {
                tabLayout.getTabAt(0)?.select()
            }
            TaskConstant.TaskType.ZUOYE -> {
                tabLayout.getTabAt(1)?.select()
            }
            TaskConstant.TaskType.CEPING -> {
                tabLayout.getTabAt(2)?.select()
            }
        }
    }

    // Must stay the reverse of onTabUnselected. Sizes are set in pixels because getDimension
    // already converts sp.
    private fun setSelectTextStyle(tabTv: TextView?) {
        tabTv?.paint?.isFakeBoldText = true
        tabTv?.setTextColor(ContextCompat.getColor(this, R.color.textColorBlue))
        tabTv?.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.sp_18))
    }
}
