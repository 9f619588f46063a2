/*
 * A pull-to-refresh header laid out as a centred row: a 20dp spinner beside one line of text, with
 * 12dp padding above and below. The text colour comes from the styled attributes and is gray when
 * none is set. notifyRefreshStateChange maps each refresh-state ordinal to a text and starts or
 * stops the spinner. The host gets the view itself as its target.
 */
package pulltorefresh.header

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.lorvavik.phone.commons.widgets.refresh.LoadingView
import com.lorvavik.phone.libraries.R
import pulltorefresh.DensityUtil
import pulltorefresh.state.RefreshState

/**
 * Default pull header: a spinner and a line of text that follow the refresh state.
 */
class OkHeaderView(context: Context, attrs: AttributeSet?) : LinearLayout(context), IView {

    private val loading = LoadingView(context)
    private val textView = TextView(context)

    init {
        gravity = Gravity.CENTER
        val padding = DensityUtil.dip2px(context, 12f)
        setPadding(0, padding, 0, padding)
        // Values missing from the attributes fall back to the DefaultPullToRefreshRecycleView
        // style, and the array is recycled right after its one read.
        val array = context.obtainStyledAttributes(attrs, R.styleable.PullToRefreshRecycleView, 0,
                R.style.DefaultPullToRefreshRecycleView)
        textView.setTextColor(array.getColor(R.styleable.PullToRefreshRecycleView_footTextColor, Color.GRAY))
        array.recycle()
        textView.text = resources.getString(R.string.lib_ptr_pull_down_load)
        addView(loading, DensityUtil.dip2px(context, 20f), DensityUtil.dip2px(context, 20f))
        addView(textView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
    }

    override fun getTarget(): View = this

    /**
     * Scroll offsets are ignored; the header changes only when the refresh state changes.
     */
    override fun onScrollOffset(offset: Int) {}

    /**
     * Compares against enum ordinals, so the host must pass RefreshState ordinal values; any other
     * value leaves the view unchanged.
     */
    override fun notifyRefreshStateChange(state: Int) {
        when (state) {
            RefreshState.NONE.ordinal, RefreshState.PULL.ordinal -> {
                textView.setText(R.string.lib_ptr_pull_down_load)
                loading.stopAnimation()
            }
            RefreshState.RELEASE_TO_REFRESH.ordinal -> textView.setText(R.string.lib_ptr_release_load)
            RefreshState.REFRESHING.ordinal -> {
                textView.setText(R.string.lib_ptr_loading)
                loading.startAnimation()
            }
            RefreshState.REFRESHING_COMPLETE_SUCCESS.ordinal -> {
                textView.setText(R.string.loading_success)
                loading.stopAnimation()
            }
            // On failure only the spinner stops; the text keeps whatever the previous state set.
            RefreshState.REFRESHING_COMPLETE_FAILED.ordinal -> loading.stopAnimation()
        }
    }
}
