/*
 * A LinearLayout whose children act as selectable tabs, with a drawable indicator drawn over the
 * selected child and slid there from the previously selected one. Each added child, whether added
 * directly or through setViewAdapter, gets its index stored in its layout params, is handed to
 * SelectHelper, and selects itself when clicked. SelectHelper owns the selection; this class keeps
 * only lastPosition and an animation fraction. dispatchDraw uses the four getBound helpers to
 * blend the indicator bounds between the last and the current child. Styling is read once in init,
 * and selection passes through SelectSavedState on save and restore.
 */
package com.lorvavik.teacher.phone.widgets.library.tab

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.LinearLayoutCompat

import com.lorvavik.teacher.phone.widgets.library.ContextWrapperHelper
import com.lorvavik.teacher.phone.widgets.library.R
import com.lorvavik.teacher.phone.widgets.library.editlayout.DividerLinearLayout
import com.lorvavik.teacher.phone.widgets.library.select.SelectContainer
import com.lorvavik.teacher.phone.widgets.library.select.SelectHelper
import com.lorvavik.teacher.phone.widgets.library.select.SelectLayoutParams
import com.lorvavik.teacher.phone.widgets.library.select.adapter.ViewAdapter
import com.lorvavik.teacher.phone.widgets.library.select.layout.SelectSavedState

/**
 * 实现tab功能
 * 可以多点选 ，取消选中
 */
class TabLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = R.attr.tabLinearLayout
) : DividerLinearLayout(context, attrs, defStyleAttr), SelectContainer {

    /**
     * Every selection path in this class goes through this helper, and dispatchDraw reads its
     * currentPosition as the indicator target.
     */
    override val selectHelper = SelectHelper()

    private var tabDrawable: Drawable? = null
    private var tabWidth = 0
    private var tabHeight = 0
    private var horizontalPadding = 0
    private var verticalPadding = 0
    private var tabMode = 0
    /**
     * Runs from 0 to 1: at 0 the indicator sits on lastPosition, at 1 on currentPosition; once
     * lastPosition equals currentPosition the value no longer matters.
     */
    private var fraction = 0f//用于动画变化

    /**
     * At -1, getChildAt returns null, so no indicator is drawn until setCurrentPosition runs or a
     * selection animation ends.
     */
    private var lastPosition = -1
    private var valueAnimator: ValueAnimator? = null//动画


    init {
        setWillNotDraw(false)
        // Values fall back to defStyleAttr and then to the TabLinearLayout style when the XML
        // leaves them out.
        val array =
            ContextWrapperHelper.getWrapperContext(context).obtainStyledAttributes(attrs, R.styleable.TabLinearLayout, defStyleAttr, R.style.TabLinearLayout)
        setTabImage(array.getDrawable(R.styleable.TabLinearLayout_tab_image))
        // Dimensions are truncated to Int; a width of 0 makes the indicator span the child minus
        // horizontalPadding instead of using a fixed centred width.
        setTabWidth(array.getDimension(R.styleable.TabLinearLayout_tab_width, 0f).toInt())
        // A height of 0 turns the indicator off entirely, because dispatchDraw checks it.
        setTabHeight(array.getDimension(R.styleable.TabLinearLayout_tab_height, 0f).toInt())
        setTabMode(array.getInt(R.styleable.TabLinearLayout_tab_mode, STRIP))
        setHorizontalPadding(array.getDimension(R.styleable.TabLinearLayout_tab_horizontalPadding, 0f).toInt())
        setVerticalPadding(array.getDimension(R.styleable.TabLinearLayout_tab_verticalPadding, 0f).toInt())
        // Recycled only after every attribute has been read.
        array.recycle()
    }

    /**
     * Each of these private setters stores its value and invalidates, so the next dispatchDraw
     * uses it; only init calls them.
     */
    private fun setHorizontalPadding(padding: Int) {
        horizontalPadding = padding
        invalidate()
    }

    private fun setVerticalPadding(padding: Int) {
        verticalPadding = padding
        invalidate()
    }

    private fun setTabWidth(width: Int) {
        tabWidth = width
        invalidate()
    }

    private fun setTabHeight(height: Int) {
        tabHeight = height
        invalidate()
    }

    private fun setTabImage(drawable: Drawable?) {
        tabDrawable = drawable
        invalidate()
    }

    private fun setTabMode(mode: Int) {
        tabMode = mode
        invalidate()
    }

    /**
     * Appends one inflated and bound child per adapter item after any existing children; the
     * addView override then registers each one for selection.
     */
    fun <T> setViewAdapter(adapter: ViewAdapter<T>) {
        val inflater = LayoutInflater.from(context)
        val itemCount = adapter.itemCount
        val layout = adapter.layout
        for (i in 0 until itemCount) {
            // attachToRoot is false so that addView, and with it the selection wiring, does the
            // attaching.
            val childView = inflater.inflate(layout, this, false)
            adapter.onBindView(childView, adapter.getItem(i), i)
            addView(childView)
        }
    }

    /**
     * The other ViewGroup addView overloads route into this one, so every child passes through
     * here.
     */
    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        // The stored position is the child's index at insertion; siblings' stored positions are
        // not changed here.
        super.addView(child, index, params)
        (child.layoutParams as LayoutParams).position = indexOfChild(child)
        selectHelper.resetSelectView(this, child)
        // Clicks pass true to setSelectView, while the programmatic setters in this class pass
        // false.
        child.setOnClickListener { childView ->
            selectHelper.setSelectView(this, childView, true)
        }
    }

    /**
     * If the removed child holds the current selection, the selection first moves to index 0; e.g.
     * current 2, removing child 2 selects child 0, then removes child 2.
     */
    override fun removeView(view: View) {
        val indexOfChild = indexOfChild(view)
        if (selectHelper.currentPosition == indexOfChild && childCount > 0) {
            setCurrentPosition(0)
        }
        super.removeView(view)
    }

    /**
     * Same rule as removeView, keyed by index.
     */
    override fun removeViewAt(index: Int) {
        if (selectHelper.currentPosition == index && childCount > 0) {
            setCurrentPosition(0)
        }
        super.removeViewAt(index)
    }

    override fun clearSelection() {
        selectHelper.clearSelection(this)
    }

    override fun getSelectView(index: Int): View? = getChildAt(index)

    /**
     * Returns null when the helper's selectPosition is outside 0 until childCount.
     */
    fun getSelectView(): View? = getChildAt(selectHelper.selectResult.selectPosition)

    fun getSelectPosition(): Int = selectHelper.selectResult.selectPosition

    /**
     * 直接选中，不执行动画
     */
    fun setCurrentPosition(index: Int) {
        // Any index out of range, including every index when there are no children, clears the
        // selection instead.
        if (index in 0 until childCount) {
            getChildAt(selectHelper.currentPosition)?.isSelected = false
            val selectView = getChildAt(index)
            selectHelper.setSelectView(this, selectView, false)
            // Setting lastPosition to the target makes start equal end in every getBound helper,
            // so the indicator jumps there whatever fraction holds.
            lastPosition = index
            invalidate()
        } else {
            clearSelection()
        }
    }

    /**
     * Moves the selection with the indicator sliding from lastPosition to index.
     */
    override fun setSelectPosition(index: Int) {
        if (index in 0 until childCount) {
            val currentPosition = selectHelper.currentPosition
            val selectView = getChildAt(index)
            // Reselecting the current index starts no animation but still updates the helper
            // below.
            if (index != currentPosition) {
                // Cancelling a running animator fires its onAnimationEnd, which sets lastPosition
                // to that animator's target, so the new slide starts from there.
                valueAnimator?.cancel()
                // Only animatedFraction is read, with the default duration and interpolator, so
                // the single float value itself is unused.
                val animator = ValueAnimator.ofFloat(1f)
                animator.addUpdateListener { valueAnimator ->
                    fraction = valueAnimator.animatedFraction
                    invalidate()
                }
                animator.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        // On end, lastPosition catches up with the target, leaving the indicator
                        // at rest on it.
                        lastPosition = index
                        invalidate()
                    }
                })
                animator.start()
                valueAnimator = animator
            }
            // The helper's currentPosition changes at once, before any frame, so dispatchDraw
            // blends toward index while lastPosition still holds the old tab.
            selectHelper.setSelectView(this, selectView, false)
        } else {
            clearSelection()
        }
    }

    override fun setSelectList(list: List<Int>) {
        selectHelper.setSelectList(this, list)
    }

    /**
     * Drawn after the children, so the indicator sits on top of them.
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        val tabDrawable = tabDrawable
        if (childCount > 0 && tabDrawable != null && tabHeight != 0) {
            val lastRect = Rect()
            val currentRect = Rect()
            val currentPosition = selectHelper.currentPosition
            // Either lookup returns null for an index out of range, such as the initial -1, and
            // then nothing is drawn.
            val lastView = getChildAt(lastPosition)
            val currentView = getChildAt(currentPosition)
            if (lastView != null && currentView != null) {
                // Hit rects are in this layout's coordinates, which the drawable bounds need.
                lastView.getHitRect(lastRect)
                currentView.getHitRect(currentRect)
                tabDrawable.setBounds(
                    getBoundLeft(lastRect, currentRect),
                    getBoundTop(lastRect, currentRect),
                    getBoundRight(lastRect, currentRect),
                    getBoundBottom(lastRect, currentRect)
                )
                tabDrawable.draw(canvas)
            }
        }
    }

    // 按fraction在上一个与当前选中项之间插值
    private fun getBoundLeft(lastRect: Rect, currentRect: Rect): Int {
        var start = 0
        var end = 0
        when (orientation) {
            // In a horizontal layout the indicator either keeps a fixed tabWidth centred on the
            // child or spans the child inset by horizontalPadding on each side.
            LinearLayoutCompat.HORIZONTAL -> if (tabWidth > 0) {
                start = lastRect.centerX() - tabWidth / 2
                end = currentRect.centerX() - tabWidth / 2
            } else {
                start = lastRect.left + horizontalPadding
                end = currentRect.left + horizontalPadding
            }
            // In a vertical layout the axes swap: tabHeight is the thickness along x and
            // verticalPadding insets along x. STRIP keeps a bar at the right edge; FULL runs from
            // the left inset. Any other mode leaves both at 0.
            LinearLayoutCompat.VERTICAL -> when (tabMode) {
                STRIP -> {
                    start = lastRect.right - verticalPadding - tabHeight
                    end = currentRect.right - verticalPadding - tabHeight
                }
                FULL -> {
                    start = lastRect.left + verticalPadding
                    end = currentRect.left + verticalPadding
                }
            }
        }
        // E.g. horizontal, tabWidth 40, last centreX 50, current centreX 250, fraction 0.5: start
        // 30, end 230, left = 30 + 200 * 0.5 = 130.
        return start + ((end - start) * fraction).toInt()
    }

    private fun getBoundTop(lastRect: Rect, currentRect: Rect): Int {
        var start = 0
        var end = 0
        when (orientation) {
            // STRIP puts a bar tabHeight thick just above the bottom inset; e.g. bottom 100,
            // verticalPadding 4, tabHeight 6 gives top 90. FULL starts at the top inset.
            LinearLayoutCompat.HORIZONTAL -> when (tabMode) {
                STRIP -> {
                    start = lastRect.bottom - verticalPadding - tabHeight
                    end = currentRect.bottom - verticalPadding - tabHeight
                }
                FULL -> {
                    start = lastRect.top + verticalPadding
                    end = currentRect.top + verticalPadding
                }
            }
            // In a vertical layout tabWidth and horizontalPadding apply along y, mirroring the
            // horizontal left edge.
            LinearLayoutCompat.VERTICAL -> if (tabWidth > 0) {
                start = lastRect.centerY() - tabWidth / 2
                end = currentRect.centerY() - tabWidth / 2
            } else {
                start = lastRect.top + horizontalPadding
                end = currentRect.top + horizontalPadding
            }
        }
        return start + ((end - start) * fraction).toInt()
    }

    private fun getBoundRight(lastRect: Rect, currentRect: Rect): Int {
        var start = 0
        var end = 0
        when (orientation) {
            LinearLayoutCompat.HORIZONTAL -> if (tabWidth > 0) {
                start = lastRect.centerX() + tabWidth / 2
                end = currentRect.centerX() + tabWidth / 2
            } else {
                start = lastRect.right - horizontalPadding
                end = currentRect.right - horizontalPadding
            }
            LinearLayoutCompat.VERTICAL -> when (tabMode) {
                // Both modes share the right edge; only the left edge tells STRIP from FULL here.
                STRIP, FULL -> {
                    start = lastRect.right - verticalPadding
                    end = currentRect.right - verticalPadding
                }
            }
        }
        return start + ((end - start) * fraction).toInt()
    }

    private fun getBoundBottom(lastRect: Rect, currentRect: Rect): Int {
        var start = 0
        var end = 0
        when (orientation) {
            LinearLayoutCompat.HORIZONTAL -> when (tabMode) {
                // Both modes share the bottom edge; only the top edge tells STRIP from FULL.
                STRIP, FULL -> {
                    start = lastRect.bottom - verticalPadding
                    end = currentRect.bottom - verticalPadding
                }
            }
            LinearLayoutCompat.VERTICAL -> if (tabWidth > 0) {
                start = lastRect.centerY() + tabWidth / 2
                end = currentRect.centerY() + tabWidth / 2
            } else {
                start = lastRect.bottom - horizontalPadding
                end = currentRect.bottom - horizontalPadding
            }
        }
        return start + ((end - start) * fraction).toInt()
    }

    /**
     * Building this class's LayoutParams keeps the cast in addView valid for converted, XML and
     * default children.
     */
    override fun generateLayoutParams(p: ViewGroup.LayoutParams): LayoutParams = LayoutParams(p)

    override fun generateLayoutParams(attrs: AttributeSet): LayoutParams = LayoutParams(context, attrs)

    override fun generateDefaultLayoutParams(): LayoutParams =
        LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    override fun onSaveInstanceState(): Parcelable? = saveInstanceState(super.onSaveInstanceState())

    /**
     * Only a SelectSavedState carries selection data; any other state goes straight to the
     * superclass.
     */
    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state !is SelectSavedState) {
            super.onRestoreInstanceState(state)
        } else {
            super.onRestoreInstanceState(state.superState)
            restoreInstanceState(state)
        }
    }

    /**
     * Per-child data read through SelectLayoutParams; only the XML constructor calls
     * initSelectMode, so the other constructors keep choiceMode 1 and position 0 until addView
     * sets it.
     */
    class LayoutParams : LinearLayoutCompat.LayoutParams, SelectLayoutParams {
        override var position = 0
        override var choiceMode = 1

        constructor(width: Int, height: Int) : super(width, height)

        constructor(c: Context, attrs: AttributeSet) : super(c, attrs) {
            initSelectMode(c, attrs)
        }

        constructor(p: ViewGroup.LayoutParams) : super(p)
    }

    companion object {
        /**
         * Compared against tabMode in the getBound helpers; STRIP is the default read in init.
         */
        const val STRIP = 0
        const val FULL = 1
    }
}
