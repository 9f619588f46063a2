/*
 * Shows one-time guide bubbles for the take-picture screen and the preview screen, each anchored
 * to a given view. Each show method reads its own boolean flag from the "config" preferences and
 * returns early if the flag is set or this instance already showed that bubble. Otherwise it
 * inflates a tips layout into a BubblePopupWindow. The flag is written true both right after
 * showing and again on dismiss. The two bubbles share no state.
 */
package com.lorvavik.phone.ocr.takepic

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.lorvavik.lib.BubblePopupWindow
import com.lorvavik.lib.bubble.BubbleConfig
import com.lorvavik.phone.commons.helper.SharedPrefHelper
import com.lorvavik.phone.ocr.R

class TackPicTips {

    /**
     * Set once this instance shows the take-picture bubble and never reset, so later calls on the
     * same object return early even after dismissal.
     */
    private var isGuideShowing = false

    private var isPreviewGuideShowing = false

    /**
     * Cached take-picture flag that isShowedGuide returns; it stays false until showTackPicDialog
     * has run.
     */
    private var isShowGuide = false

    private var isShowPreviewGuide = false

    fun showTackPicDialog(activity: Activity, showView: View) {
        // The default false means the guide shows when no flag has been stored yet.
        isShowGuide = SharedPrefHelper.getValue(
            activity, "config",
            "SHOW_GUID_TACK_PIC_TAG", false
        ) as Boolean
        if (isShowGuide || isGuideShowing) return
        val view = activity.layoutInflater.inflate(R.layout.layout_tack_pic_tips, null)
        val popupWindow = BubblePopupWindow(
            activity, view, BubbleConfig(
                ContextCompat.getColor(activity, R.color.color_F5A623), 3f,
                Color.LTGRAY, 0f, activity.resources.getDimension(R.dimen.dp_6)
            )
        )
        popupWindow.setOutsideEnable(true)
        popupWindow.popupWindow?.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                // Updating the cached field lets isShowedGuide report true as soon as the bubble
                // closes.
                isShowGuide = true
                SharedPrefHelper.setValue(activity, "config", "SHOW_GUID_TACK_PIC_TAG", true)
            }
        })
        popupWindow.show(showView, 0, 1, 0, 0)
        // Saving here as well as on dismiss keeps the flag stored even if the dismiss listener
        // never runs.
        SharedPrefHelper.setValue(activity, "config", "SHOW_GUID_TACK_PIC_TAG", true)
        isGuideShowing = true
        val tvClose: TextView = view.findViewById(R.id.tv_close)
        tvClose.setOnClickListener {
            // The close button dismisses only a popup that is still showing, which then fires the
            // dismiss listener above.
            if (popupWindow.popupWindow?.isShowing!!) {
                popupWindow.popupWindow?.dismiss()
            }
        }
    }

    /**
     * Reflects only the take-picture guide, not the preview guide.
     */
    fun isShowedGuide() = isShowGuide

    fun showPreviewGuide(activity: Activity, showView: View) {
        isShowPreviewGuide = SharedPrefHelper.getValue(
            activity,
            "config", "SHOW_GUID_PIC_PREVIEW_TAG", false
        ) as Boolean
        if (isShowPreviewGuide || isPreviewGuideShowing) return
        val view = activity.layoutInflater.inflate(R.layout.layout_pic_preview_tips, null)
        // Unlike the take-picture bubble, this config gets no dimension argument, and show below
        // gets different arguments.
        val popupWindow = BubblePopupWindow(
            activity, view, BubbleConfig(
                ContextCompat.getColor(activity, R.color.color_F5A623), 3f,
                Color.LTGRAY, 0f
            )
        )
        popupWindow.setOutsideEnable(true)
        popupWindow.popupWindow?.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                isShowPreviewGuide = true
                SharedPrefHelper.setValue(activity, "config", "SHOW_GUID_PIC_PREVIEW_TAG", true)
            }
        })
        SharedPrefHelper.setValue(activity, "config", "SHOW_GUID_PIC_PREVIEW_TAG", true)
        popupWindow.show(showView, 3, 1, -20, 0)
        isPreviewGuideShowing = true
        val tvClose: TextView = view.findViewById(R.id.tv_close)
        tvClose.setOnClickListener {
            if (popupWindow.popupWindow?.isShowing!!) {
                popupWindow.popupWindow?.dismiss()
            }
        }
    }
}
