package com.lorvavik.teacher.phone.widgets.sample.sample.frame.trigger

import androidx.recyclerview.widget.RecyclerView
import com.lorvavik.teacher.phone.widgets.library.frame.AbsFrameWrapper
import com.lorvavik.teacher.phone.widgets.library.frame.trigger.AbsTemplateTrigger

/**
 * Watches an adapter: an empty list shows the empty frame, a filled one the content. The callback
 * runs after each change.
 */
class RecyclerViewFrameTrigger @JvmOverloads constructor(
    private val adapter: RecyclerView.Adapter<*>,
    private val emptyFrame: Int = FRAME_EMPTY
) : AbsTemplateTrigger<Int>() {

    private val observer = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() = trigger(adapter.itemCount)
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = trigger(adapter.itemCount)
        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = trigger(adapter.itemCount)
    }

    init {
        adapter.registerAdapterDataObserver(observer)
    }

    override fun trigger(target: AbsFrameWrapper, state: Int) {
        target.setFrame(if (state == 0) emptyFrame else AbsFrameWrapper.FRAME_CONTENT)
        call()
    }

    override fun onDetached() {
        adapter.unregisterAdapterDataObserver(observer)
    }

    companion object {
        /** The empty frame id of the app's frame wrapper. */
        const val FRAME_EMPTY = 2
    }
}
