/*
 * Footer for a pager's load-more, inflated once, that shows or hides its parts by LoadMoreState
 * ordinal. LOADING shows the loading container and starts the spinner, NO_MORE shows only the end
 * line, and any other state stops the spinner and hides the footer. Unlike FooterView, it reads no
 * styled colours.
 */
package pulltorefresh.footer

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout

import pulltorefresh.header.IView
import pulltorefresh.state.LoadMoreState
import pulltorefresh.widget.EndLine
import com.lorvavik.phone.commons.widgets.refresh.LoadingView
import com.lorvavik.phone.libraries.R

class VpFooterView(context: Context) : IView {

    private val target: View = LayoutInflater.from(context).inflate(R.layout.ptr_viewpager_footer, null)

    private var rlLoading: RelativeLayout? = target.findViewById(R.id.rlLoading)
    private var loading: LoadingView? = target.findViewById(R.id.loading)
    private var endLine: EndLine? = target.findViewById(R.id.endLine)


    /**
     * The target is made visible on each call; only the else branch hides it.
     */
    override fun notifyRefreshStateChange(state: Int) {
        target.visibility = View.VISIBLE
        when {
            state == LoadMoreState.LOADING.ordinal -> {
                rlLoading?.visibility = View.VISIBLE
                endLine?.visibility = View.GONE
                loading?.startAnimation()
            }
            state == LoadMoreState.NO_MORE.ordinal -> {
                rlLoading?.visibility = View.GONE
                endLine?.visibility = View.VISIBLE
                loading?.stopAnimation()
            }
            else -> {
                loading?.stopAnimation()
                target.visibility = View.GONE
            }
        }

    }

    override fun getTarget(): View = target

    /**
     * Offsets are ignored.
     */
    override fun onScrollOffset(offset: Int) {

    }
}
