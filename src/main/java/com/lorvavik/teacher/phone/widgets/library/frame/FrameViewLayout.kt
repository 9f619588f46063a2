package com.lorvavik.teacher.phone.widgets.library.frame

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.lorvavik.teacher.phone.widgets.library.R

/**
 * FrameLayout host for a frame wrapper. Children tagged with layout_frameType other than
 * FRAME_CONTENT are frames of their own; the rest is the content.
 */
class FrameViewLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), FrameContainer {

    override fun findFrameItem(frameId: Int): FrameItem? {
        if (frameId == AbsFrameWrapper.FRAME_CONTENT) return null
        for (index in 0 until childCount) {
            val child = getChildAt(index)
            if ((child.layoutParams as LayoutParams).frameType == frameId) {
                // The wrapper finds a container frame by its id, so the child carries the frame id.
                if (child.id == View.NO_ID) child.id = frameId
                return if (child.id == frameId) FrameItem(frameId) else null
            }
        }
        return null
    }

    override fun checkLayoutParams(p: ViewGroup.LayoutParams?): Boolean = p is LayoutParams

    override fun generateLayoutParams(attrs: AttributeSet): LayoutParams = LayoutParams(context, attrs)

    override fun generateLayoutParams(lp: ViewGroup.LayoutParams): LayoutParams = LayoutParams(lp)

    override fun generateDefaultLayoutParams(): LayoutParams =
        LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

    class LayoutParams : FrameLayout.LayoutParams {
        var frameType = AbsFrameWrapper.FRAME_CONTENT

        constructor(c: Context, attrs: AttributeSet) : super(c, attrs) {
            val array = c.obtainStyledAttributes(attrs, R.styleable.FrameViewLayout_Layout)
            // A frame named by an id ("@id/errorLayout") carries that id; a number stands as it is.
            frameType = array.getResourceId(R.styleable.FrameViewLayout_Layout_layout_frameType, 0).takeIf { it != 0 }
                ?: array.getInt(R.styleable.FrameViewLayout_Layout_layout_frameType, AbsFrameWrapper.FRAME_CONTENT)
            array.recycle()
        }

        constructor(width: Int, height: Int) : super(width, height)

        constructor(source: ViewGroup.LayoutParams) : super(source)
    }
}
