/*
 * Draws the pull-to-refresh header as a custom ViewGroup with an OkIcon on the left and a tip
 * TextView to its right. The text colour comes from styled attributes, and measuring and layout
 * place the two children side by side. notifyRefreshStateChange maps RefreshState ordinals to tip
 * strings and drives the icon: restoring it while pulling, animating it while refreshing, and
 * stopping it with or without a tick when refreshing ends.
 */
package com.lorvavik.phone.commons.widgets.refresh

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lorvavik.phone.commons.R
import pulltorefresh.header.IView
import pulltorefresh.state.RefreshState

class HeaderView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ViewGroup(context, attrs, defStyleAttr), IView{

    private val okView = OkIcon(context, attrs)
    // 用于显示提示语
    private val textView: TextView = TextView(context)

    // 左间距
    private val marginLeft :Float = context.resources.getDimension(R.dimen.dp_8)

    // 下间距
    private val marginBottom :Float=context.resources.getDimension(R.dimen.dp_22)


    // 文字大小
    private val tipTextSize = 12F

    /**
     * Pushes the text's top edge down in onLayout while its bottom stays at parentHeight.
     */
    private val offset =context.resources.getDimension(R.dimen.dp_2)

    // 最大高
    private var parentHeight = 0

    private val mResource =context.resources

    private fun addTextView(textView: TextView){
        addView(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    private fun addAnimView(view: View){
        addView(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    init {
        // Reads attributes with preparePullToRefreshRecycleView as the default style, so a missing
        // headerTextColor falls back first to that style and then to -0x1 (opaque white).
        val array = context.obtainStyledAttributes(attrs,
                R.styleable.PullToRefreshRecycleView,
                0,
                R.style.preparePullToRefreshRecycleView)

        val textColor = array.getColor(R.styleable.PullToRefreshRecycleView_headerTextColor, -0x1)

        textView.setTextColor(textColor)
        textView.textSize = tipTextSize
        textView.text =mResource.getString(R.string.lib_ptr_loading)
        // Recycled only after every value has been read, since the array cannot be used
        // afterwards.
        array.recycle()

        addAnimView(okView)
        addTextView(textView)
    }

    override fun getTarget(): View {
        return this
    }

    override fun onScrollOffset(offset: Int) { }

    /**
     * Width is marginLeft plus the sum of the child widths; height is the tallest child plus
     * marginBottom. Example: a 40x40 icon and a 60x16 text with marginLeft 8 and marginBottom 22
     * give 108 by 62 pixels.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        var width = marginLeft
        (0 until childCount).forEach {
            val child = getChildAt(it)
            if(parentHeight < child.measuredHeight ){
                parentHeight = child.measuredHeight
            }
            width += child.measuredWidth
        }
        setMeasuredDimension(width.toInt(), (parentHeight + marginBottom).toInt())
    }

    /**
     * Both children end at parentHeight, leaving the marginBottom strip below empty. The text
     * starts marginLeft right of the icon and its top sits offset below parentHeight minus its
     * height, so it gets offset less height than it measured.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // 放置动画图标
        okView.layout(0, 0, okView.measuredWidth, parentHeight)
        // 提示语
        textView.layout((okView.measuredWidth + marginLeft).toInt(),
                (parentHeight -textView.measuredHeight + offset).toInt(),
                measuredWidth,
                parentHeight)
    }

    /**
     * Any ordinal not listed is ignored; on failure the previous tip text stays and only the icon
     * stops, without a tick.
     */
    override fun notifyRefreshStateChange(state: Int) {
        when {
            state == RefreshState.NONE.ordinal || state == RefreshState.PULL.ordinal -> {
                textView.text = mResource.getString(R.string.lib_ptr_pull_down_load)
                okView.restoreState()
            }
            state == RefreshState.RELEASE_TO_REFRESH.ordinal -> {
                textView.text = mResource.getString(R.string.lib_ptr_release_load)
            }
            state == RefreshState.REFRESHING.ordinal -> {
                textView.text =mResource.getString(R.string.lib_ptr_loading)
                startAnim()
            }
            state == RefreshState.REFRESHING_COMPLETE_SUCCESS.ordinal -> {
                textView.text = mResource.getString(R.string.loading_success)
                stopAnim(true)
            }
            state == RefreshState.REFRESHING_COMPLETE_FAILED.ordinal -> {
                stopAnim(false)
            }
        }
    }


    private fun startAnim() {
        okView.startOkAnim()
    }

    private fun stopAnim(showTick: Boolean){
        okView.stopAnim(showTick)
    }
}
