/*
 * Builds a bottom option menu and shows it through BottomPopDialog.show. It lays out one text row
 * per ItemInfo, each followed by a 1dp line, then a 9dp bar and a trailing cancel row. Each row
 * keeps its ItemInfo in its tag. Once the dialog is shown, a pass over the children wires clicks
 * from those tags.
 */
package com.lorvavik.phone.commons.views.dialog

import android.app.Activity
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.lorvavik.basic.library.widget.setOnClickListenerPreventFast
import com.lorvavik.phone.commons.R
import com.lorvavik.phone.commons.widgets.Ext
import com.lorvavik.phone.commons.widgets.dialogutil.dismiss2

/**
 *
 * 下方弹出选项菜单
 *
 */
object BottomPopItemMenu {

    fun show(act: Activity, list: List<ItemInfo>, onDismiss: () -> Unit = {}) {


        // A null info produces the cancel row with fixed text. isFirstItem selects a separate
        // background for the top row only.
        fun createItemView(info: ItemInfo?, isFirstItem: Boolean): TextView {
            val itemView = TextView(act)
            itemView.layoutParams = ViewGroup.LayoutParams(-1, Ext.dp2px(56))
            itemView.gravity = Gravity.CENTER
            itemView.setBackgroundResource(if (isFirstItem) R.drawable.button_pop_item_menu1 else R.drawable.button_pop_item_menu)
            itemView.setTextColor(Color.parseColor("#444444"))
            itemView.textSize = 16f
            itemView.setSingleLine()
            itemView.setPadding(Ext.dp2px(20) ,0, Ext.dp2px(20) ,0)
            itemView.ellipsize = TextUtils.TruncateAt.END
            val text = info?.text?:"取消"
            itemView.text = text
            // 存储选项信息
            itemView.tag = info
            return itemView
        }

        val fatherLayout = LinearLayout(act)
        fatherLayout.orientation = LinearLayout.VERTICAL
        fatherLayout.layoutParams = ViewGroup.LayoutParams(-1, -2)

        // With 3 items this adds 3 rows and 3 lines, and then the bar and cancel row, for 8
        // children in all. An empty list leaves only the bar and cancel row.
        list.forEachIndexed { index, itemInfo ->
            fatherLayout.addView(createItemView(itemInfo, index == 0))

            //创建一个横线
            View(act).run {
                layoutParams = ViewGroup.LayoutParams(-1, Ext.dp2px(1))
                setBackgroundColor(Color.parseColor("#f5f5f5"))
                fatherLayout.addView(this)
            }
        }

        //创建一个分隔条
        View(act).run {
            layoutParams = ViewGroup.LayoutParams(-1, Ext.dp2px(9))
            setBackgroundColor(Color.parseColor("#f5f5f5"))
            fatherLayout.addView(this)
        }
        fatherLayout.addView(createItemView(null, false))


        // This is null when the activity is finishing. In that case no dismiss listener is set,
        // onDismiss never runs, and the dismiss2 calls below do nothing.
        val dialog = BottomPopDialog.show(fatherLayout, act)

        dialog?.setOnDismissListener {
            // 弹窗消失 调用存储的回调
            onDismiss.invoke()
        }

        // Only TextViews are rows; the plain divider Views are skipped.
        repeat(fatherLayout.childCount) { index ->
            val child = fatherLayout.getChildAt(index)
            if (child is TextView) {
                // The cancel row carries a null tag, so the cast yields null and that row only
                // dismisses.
                val itemInfo = child.tag as? ItemInfo
                // 点击
                if (itemInfo == null) {
                    // 取消按钮
                    child.setOnClickListenerPreventFast {
                        dialog?.dismiss2()
                    }
                } else {
                    child.setOnClickListenerPreventFast {
                        // 如果当前ItemInfo接口返回true 则调用dialog.dismiss来关闭弹窗
                        if (itemInfo.onClick(itemInfo)) {
                            dialog?.dismiss2()
                        }
                    }
                }
            }
        }
    }

    /**
     * onClick receives its own ItemInfo so the handler can read the extras. Returning true closes
     * the menu, while returning false leaves it open.
     */
    class ItemInfo(val text: String, val onClick: (itemInfo: ItemInfo) -> Boolean){
        /**
         * The extra slots are never read here; they are free for caller data that the onClick
         * handler can retrieve.
         */
        var extra1: Any? = null
        var extra2: Any? = null
        var extra3: Any? = null
        var extra4: Any? = null
        var extra5: Any? = null
    }
}
