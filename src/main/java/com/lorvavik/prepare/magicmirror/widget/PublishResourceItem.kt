/*
 * Shows how many resources are selected and a publish button that is enabled only when that count
 * is above zero. While attached, the view registers itself with MSelectedResources and refreshes
 * once, and it unregisters on detach; notifyUI is internal so the selection holder can push later
 * updates. A publish tap does nothing when no resource is selected, shows a toast when u is null,
 * and stops silently when k is null. Otherwise it shows loading while it fetches the lesson
 * permission, then opens the publish screen with that result or shows a network error toast.
 */
package com.lorvavik.prepare.magicmirror.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView

import com.lorvavik.basic.library.widget.asActivity
import com.lorvavik.basic.library.widget.setOnClickListenerPreventFast
import com.lorvavik.phone.commons.widgets.dialogutil.dismissLoading
import com.lorvavik.phone.commons.widgets.dialogutil.showLoading
import com.lorvavik.prepare.R
import com.lorvavik.prepare.commons.toastOnNetworkError
import com.lorvavik.prepare.magicmirror.MPublishResourceActivity
import com.lorvavik.prepare.magicmirror.MagicMirrorTabModel
import com.lorvavik.prepare.magicmirror.dat.MSelectedResources
import com.lorvavik.prepare.utils.ToastUtil

class PublishResourceItem@JvmOverloads constructor(
    context: Context, attrs: AttributeSet?
) : FrameLayout(context, attrs) {

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_publish_resource_item, this, true)

        findViewById<FrameLayout>(R.id.publishBtn).setOnClickListenerPreventFast {
            // The count is checked again at tap time because the button's enabled state changes
            // only when notifyUI runs.
            if (MSelectedResources.count() < 1) {
                return@setOnClickListenerPreventFast
            }
            onPublishButtonClick()
        }
    }

    private fun onPublishButtonClick() {
        // 检查是否有学生
        if (MSelectedResources.u == null) {
            ToastUtil.toast(context, "请添加学生")
            return
        }
        if (MSelectedResources.k == null) {
            return
        }

        val activity = context.asActivity()
        // If the context resolves to no activity, nothing happens and no loading is shown.
        activity?.run {
            showLoading()
            MagicMirrorTabModel().getRemoteLessonPermission({ canOfflineOperate ->
                dismissLoading()
                MPublishResourceActivity.launch(context, canOfflineOperate)
            }, { _, message ->
                dismissLoading()
                toastOnNetworkError(message)
            })
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        MSelectedResources.bindView(this)
        // The view refreshes right after binding so the count is current even if the selection
        // changed while it was detached.
        notifyUI()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        MSelectedResources.unbindView(this)
    }

    internal fun notifyUI() {
        val count = MSelectedResources.count()
        findViewById<TextView>(R.id.countText).text = count.toString()

        findViewById<FrameLayout>(R.id.publishBtn).isEnabled = count > 0
    }
}
