/*
 * Builds a tab strip for a ViewPager through PagerTab and shows single-button alert dialogs.
 * makeTab turns each title into a TabInfo. Its view factory creates a centered single-line
 * TextView that moves the pager when clicked, and its selected and not-selected callbacks set
 * size, color and boldness. The tab list and indicator settings then go to PagerTab.setup together
 * with the pager. Both alert methods return early unless the activity is alive, then show a
 * cancelable dialog whose button dismisses it.
 */
package com.lorvavik.prepare.commons

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import androidx.viewpager.widget.ViewPager
import com.lorvavik.basic.library.widget.pager.PagerTab
import com.lorvavik.basic.library.widget.setOnClickListenerPreventFast
import com.lorvavik.phone.commons.widgets.Ext
import com.lorvavik.phone.commons.widgets.dialogutil.SingleButtonAlert
import com.lorvavik.prepare.R

object MainTabHelper {

    fun makeTab(vp: ViewPager, tabTitles: Array<String>, view: PagerTab) {
        //设置指示器的宽高和颜色
        val indicator1Info = PagerTab.Indicator1Info().apply {
            width = Ext.dp2px(27)
            color = ResourcesCompat.getColor(view.resources, R.color.textColorBlue, null)
            height = Ext.dp2px(2)
        }
        val tabInfos = arrayListOf<PagerTab.TabInfo>()
        tabTitles.forEach { item ->
            tabInfos.add(PagerTab.TabInfo().apply {
                viewProvider = { parent ->
                    TextView(parent.context).apply {
                        text = item
                        gravity = Gravity.CENTER
                        setSingleLine()
                        // Longer titles get wider tabs: a two-character title gets 70dp and a
                        // three-character one gets 82dp, while a height of -1 fills the parent.
                        layoutParams = ViewGroup.LayoutParams(Ext.dp2px(if (item.length > 2) 82 else 70), -1)
                        setOnClickListenerPreventFast {
                            // The page comes from the title's index in the array, so duplicate
                            // titles all jump to the first match.
                            vp.currentItem = tabTitles.indexOf(item)
                        }
                    }
                }
                onSelected = { view ->
                    (view as TextView).apply {
                        textSize = 18f
                        setTextColor(ResourcesCompat.getColor(resources, R.color.textColorBlue, null))
                        typeface = Typeface.DEFAULT_BOLD
                    }
                }
                onNotSelected = { view ->
                    (view as TextView).apply {
                        textSize = 16f
                        setTextColor(ResourcesCompat.getColor(resources, R.color.textColorSecondDark, null))
                        typeface = Typeface.DEFAULT
                    }
                }
            })
        }
        view.setup(vp, indicator1Info, tabInfos)
    }

    fun alertNoK(activity: Activity?) {
        // Nothing is shown for a missing or finishing activity.
        if (activity == null || activity.isFinishing) return
        SingleButtonAlert.show(activity, SingleButtonAlert.AlertInfo().apply {
            cancelAble = true
            cancelTouchOutside = true
            content = "快去教师空间设置我的教学知识点图谱吧~"
            btnText = "确定"
            // Any exception thrown while dismissing is swallowed by runCatching.
            btnClick = {
                runCatching { it.dismiss() }
            }
        })
    }

    fun alertNoU(activity: Activity?, fromMirror: Boolean) {
        if (activity == null || activity.isFinishing) return
        SingleButtonAlert.show(activity, SingleButtonAlert.AlertInfo().apply {
            cancelAble = true
            cancelTouchOutside = true
            content = if (fromMirror) "去教师空间添加学生" else "暂时没有内容，快去发布备课吧"
            btnText = "确定"
            btnClick = {
                runCatching { it.dismiss() }
            }
        })
    }
}
