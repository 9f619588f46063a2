/*
 * The row's resource is read from the image view's tag, so a click before a bind has set that tag
 * does nothing. A package counts as selected when packageSelected says so; its resources are then
 * removed by id, and otherwise all are added. Resources without an id are skipped on removal.
 */
package com.lorvavik.prepare.magicmirror

import android.view.View
import android.widget.ImageView
import com.lorvavik.prepare.R
import com.lorvavik.prepare.magicmirror.bean.MirrorResListResp
import com.lorvavik.prepare.magicmirror.dat.MSelectedResources
import com.lorvavik.teacher.phone.widgets.library.toast.ToastCompat

/**
 * The check box of a resource row: toggles the row's resource (a course package: all of its
 * resources) in MSelectedResources, then rebinds the rows.
 */
internal class SelectedCheckClick(
    private val adapter: MagicMirrorSubFragment.Adapter,
    private val iv: ImageView
) : (View) -> Unit {
    override fun invoke(v: View) {
        val data = iv.tag as? MirrorResListResp.ResourceInfo ?: return
        // Handed to every add call as the callback that shows the max-count toast.
        val overflow = { ToastCompat.customToast(iv.context, R.string.lesson_release_max_count) }
        if (data.recommendType == 3) {
            val list = data.resources ?: return
            if (MSelectedResources.packageSelected(list)) {
                MSelectedResources.remove(list.mapNotNull { it.resId })
            } else {
                MSelectedResources.add(list, overflow)
            }
        } else {
            val id = data.resId ?: return
            if (MSelectedResources.selected(id)) MSelectedResources.remove(id) else MSelectedResources.add(data, overflow)
        }
        // Rebinds every row rather than one, so each row's check state is redrawn from the shared
        // selection.
        adapter.notifyDataSetChanged()
    }
}
