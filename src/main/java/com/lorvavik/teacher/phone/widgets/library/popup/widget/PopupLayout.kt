/*
 * Keeps popup frames in the order they were added and passes show and dismiss on to them, by id or
 * to all of them. On layout it puts each aligned frame just outside the matching edge, where its
 * transition can move it into view.
 */
package com.lorvavik.teacher.phone.widgets.library.popup.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import com.lorvavik.teacher.phone.widgets.library.popup.PopupFrame

/**
 * Holds popup frames just outside the edge they are aligned to (left, top, right or bottom), so
 * their transition slides them into view. Frames without an align are laid out in place.
 */
class PopupLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val frames = mutableListOf<PopupFrame>()

    fun addFrame(frame: PopupFrame) {
        // A frame without a content view is neither registered nor added, so getFrame never
        // returns it.
        val view = frame.view ?: return
        frames.add(frame)
        addView(view)
    }

    /**
     * When several frames share an id, the first one added wins.
     */
    fun getFrame(id: Int): PopupFrame? = frames.find { it.id == id }

    fun show() = frames.forEach { it.show() }

    fun show(id: Int) {
        getFrame(id)?.show()
    }

    fun dismiss() = frames.forEach { it.dismiss() }

    fun dismiss(id: Int) {
        getFrame(id)?.dismiss()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Super places every child first. Only aligned children are moved afterwards, so children
        // with NONE, or with params of another class, keep FrameLayout's placement.
        super.onLayout(changed, left, top, right, bottom)
        val width = right - left
        val height = bottom - top
        for (index in 0 until childCount) {
            val child = getChildAt(index)
            val w = child.measuredWidth
            val h = child.measuredHeight
            when ((child.layoutParams as? LayoutParams)?.align) {
                // Each child keeps its measured size and sits just past its edge. With width 1080,
                // a 300 x 200 child aligned LEFT gets (-300, 0, 0, 200) and one aligned RIGHT gets
                // (1080, 0, 1380, 200).
                LEFT -> child.layout(-w, 0, 0, h)
                TOP -> child.layout(0, -h, w, 0)
                RIGHT -> child.layout(width, 0, width + w, h)
                BOTTOM -> child.layout(0, height, w, height + h)
            }
        }
    }

    override fun generateDefaultLayoutParams(): FrameLayout.LayoutParams =
        LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

    class LayoutParams(width: Int, height: Int) : FrameLayout.LayoutParams(width, height) {
        var align = NONE
            private set

        fun setLayoutAlign(align: Int) {
            this.align = align
        }
    }

    companion object {
        const val NONE = 0
        const val LEFT = 1
        const val TOP = 2
        const val RIGHT = 3
        const val BOTTOM = 4
    }
}
