/*
 * Shows a navigation image and a title text inflated into a horizontal row, and paints a divider
 * drawable between neighbouring children. At construction the divider, its width and its top and
 * bottom insets are read from styled attributes and stored in DividerInfo. dispatchDraw reads them
 * again on every pass, after the children are drawn, so dividers appear on top of them. The click
 * listener goes on the image only, and the selector goes on the text only.
 */
package com.lorvavik.okaytitlebar

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

class NavigationLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    private val dividerInfo = DividerInfo()
    private val navigationText: TextView
    private val navigationImage: ImageView

    init {
        // ViewGroups start with drawing skipped; clearing that flag lets this layout take part in
        // its own draw pass.
        setWillNotDraw(false)
        id = R.id.navigationContainer
        // Attaching to this layout makes the inflated views its children, so the findViewById
        // calls below find them.
        LayoutInflater.from(context).inflate(R.layout.titlebar_navigation, this, true)
        navigationText = findViewById(R.id.navigationText)
        navigationImage = findViewById(R.id.navigationImage)

        // 读取自定义属性
        val typedArray = context.obtainStyledAttributes(
            attrs, R.styleable.NavigationLayout, R.attr.titleBarNavigationDivider,
            R.style.TitleBarNavigationDivider
        )
        // Values not set in XML come from the titleBarNavigationDivider theme attribute, then from
        // the TitleBarNavigationDivider style; a dimension found in neither becomes 0.
        setNavigationDivider(typedArray.getDrawable(R.styleable.NavigationLayout_divider))
        setDividerSize(typedArray.getDimension(R.styleable.NavigationLayout_dividerSize, 0f))
        setDividerStartPadding(typedArray.getDimension(R.styleable.NavigationLayout_dividerStartPadding, 0f))
        setDividerEndPadding(typedArray.getDimension(R.styleable.NavigationLayout_dividerStartPadding, 0f))
        // Every value is read before recycling, because a TypedArray must not be used after it is
        // recycled.
        typedArray.recycle()
    }

    /**
     * This does not invalidate the view, so a new divider shows only on the next redraw.
     */
    fun setNavigationDivider(divider: Drawable?) {
        dividerInfo.divider = divider
    }

    private fun setDividerSize(dividerSize: Float) {
        dividerInfo.dividerSize = dividerSize
    }

    private fun setDividerStartPadding(dividerStartPadding: Float) {
        dividerInfo.dividerStartPadding = dividerStartPadding
    }

    private fun setDividerEndPadding(dividerEndPadding: Float) {
        dividerInfo.dividerEndPadding = dividerEndPadding
    }

    fun setNavigationTextSize(size: Float) {
        navigationText.textSize = size
    }

    fun setNavigationTitle(resid: Int) {
        navigationText.setText(resid)
    }

    fun setNavigationTitle(text: CharSequence?) {
        navigationText.text = text
    }

    fun setNavigationImage(drawable: Drawable?) {
        navigationImage.setImageDrawable(drawable)
    }

    fun setNavigationImage(resid: Int) {
        navigationImage.setImageResource(resid)
    }

    fun setNavigationItemSelector(drawable: Drawable?) {
        navigationText.background = drawable
    }

    fun setNavigationClickListener(listener: OnClickListener) {
        navigationImage.setOnClickListener(listener)
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        val divider = dividerInfo.divider
        if (divider != null) {
            // Stopping before the last child gives n-1 dividers; with two children there is one
            // divider, at the first child's right edge.
            for (i in 0 until childCount - 1) {
                val child = getChildAt(i)
                // With child.right 48 and dividerSize 2, the bounds run from 47 to 49, centered on
                // the edge; with height 56 and end inset 8, the bottom is 48, and toInt truncates
                // any fractions.
                val x = child.right - dividerInfo.dividerSize / 2
                divider.setBounds(
                    x.toInt(),
                    dividerInfo.dividerStartPadding.toInt(),
                    (child.right + dividerInfo.dividerSize / 2).toInt(),
                    (height - dividerInfo.dividerEndPadding).toInt()
                )
                // One drawable is drawn once per divider, and its bounds are reset before each
                // draw.
                divider.draw(canvas)
            }
        }
    }

    /**
     * The zero defaults give a divider with no width that spans the full height when no sizes were
     * set.
     */
    class DividerInfo {
        var divider: Drawable? = null
        var dividerSize = 0f
        var dividerStartPadding = 0f
        var dividerEndPadding = 0f
    }
}
