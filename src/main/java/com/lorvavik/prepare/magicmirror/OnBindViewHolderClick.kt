package com.lorvavik.prepare.magicmirror

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.lorvavik.prepare.magicmirror.bean.MirrorResListResp
import com.lorvavik.prepare.magicmirror.detail.MagicMirrorDetailStyle
import com.lorvavik.prepare.magicmirror.detail.MagicMirrorPackageDetailActivity

/**
 * A tap on a resource row opens it: a course package (recommendType 3) in the package detail page,
 * any other resource in its viewer.
 */
internal class OnBindViewHolderClick(
    private val data: MirrorResListResp.ResourceInfo,
    private val holder: RecyclerView.ViewHolder
) : (View) -> Unit {
    override fun invoke(v: View) {
        val context = holder.itemView.context
        val resId = data.resId?.toString() ?: return
        if (data.recommendType == 3) {
            MagicMirrorPackageDetailActivity.startPackageDetail(context, resId, data.name ?: "")
        } else {
            MagicMirrorDetailStyle.startResourceDetailActivity(context, resId, data.resType ?: 0, data.fileType, data.name)
        }
    }
}
