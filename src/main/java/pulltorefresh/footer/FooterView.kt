/*
 * Builds and updates a list footer for load-more. The layout is inflated once, and the text and
 * end-line colours are read from PullToRefreshRecycleView attributes, with white as the default.
 * notifyRefreshStateChange maps a LoadMoreState ordinal to which child views show: LOADING shows
 * the text and a running spinner, NO_MORE shows only the end line, and any other state hides the
 * whole footer. Scroll offsets are ignored.
 */
package pulltorefresh.footer

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import pulltorefresh.header.IView
import pulltorefresh.state.LoadMoreState
import pulltorefresh.widget.EndLine
import com.lorvavik.phone.commons.widgets.refresh.LoadingView
import com.lorvavik.phone.libraries.R

class FooterView(context: Context, attr: AttributeSet?) : IView {

    /**
     * Inflated without a parent, so it has no parent layout params until it is added.
     */
    private val target: View = LayoutInflater.from(context).inflate(R.layout.ptr_recycleview_footer, null)

    private val resource: Resources = context.resources

    /**
     * Lookups may return null; each use goes through ?. so a missing child is skipped.
     */
    private var tvFooter: TextView? = target.findViewById(R.id.tvFooter)
    private var endLine: EndLine? = target.findViewById(R.id.endLine)
    private var loading: LoadingView? = target.findViewById(R.id.loading)

    init {
        // DefaultPullToRefreshRecycleView supplies the values the attribute set leaves out.
        val array = context.obtainStyledAttributes(attr, R.styleable.PullToRefreshRecycleView, 0,
                R.style.DefaultPullToRefreshRecycleView)
        tvFooter?.setTextColor(array.getColor(R.styleable.PullToRefreshRecycleView_footTextColor, Color.WHITE))
        endLine?.setColor(array.getColor(R.styleable.PullToRefreshRecycleView_endLineColor, Color.WHITE))
        // The TypedArray must be recycled after reading.
        array.recycle()
    }

    override fun notifyRefreshStateChange(state: Int) {
        // Made visible first; only the else branch hides it again.
        target.visibility = View.VISIBLE
        when {
            state == LoadMoreState.LOADING.ordinal -> {
                endLine?.visibility = View.GONE
                tvFooter?.text = resource.getString(R.string.lib_ptr_loading)
                loading?.visibility = View.VISIBLE
                tvFooter?.visibility = View.VISIBLE
                loading?.startAnimation()
            }
            state == LoadMoreState.NO_MORE.ordinal -> {
                endLine?.visibility = View.VISIBLE
                tvFooter?.visibility = View.GONE
                loading?.visibility = View.GONE
                loading?.stopAnimation()
            }
            else -> {
                // The spinner is stopped before the footer is hidden.
                loading?.stopAnimation()
                target.visibility = View.GONE
            }
        }
    }

    override fun getTarget(): View = target

    override fun onScrollOffset(offset: Int) {

    }
}
