/*
 * Shows the load-more footer of a pull-to-refresh list by mapping LoadMoreState ordinals onto an
 * inflated layout. The loading state shows a spinning LoadingView with a loading text, the no-more
 * state shows only an end line, and any other state hides the whole footer.
 */
package com.lorvavik.phone.commons.widgets.refresh

import android.content.Context
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.lorvavik.phone.commons.R
import pulltorefresh.header.IView
import pulltorefresh.state.LoadMoreState

class FootView(context: Context) : IView {
    /**
     * Inflated without a parent, so the pull-to-refresh library receives the view through
     * getTarget and attaches it itself.
     */
    private val target: View = LayoutInflater.from(context).inflate(R.layout.view_prepare_refresh_foot, null)


    private val resource= context.resources

    override fun getTarget(): View {
        return target
    }





    /**
     * The child lookups use the already-inflated target, so these fields must stay below it in the
     * class body; safe calls guard against a missing id.
     */
    private val tvFooter = target.findViewById<TextView>(R.id.tvFooter)
    private val endLine = target.findViewById<View>(R.id.endLine)
    private val loading = target.findViewById<LoadingView>(R.id.loading)



    override fun onScrollOffset(offset: Int) {
    }

    /**
     * State arrives as an enum ordinal, so it is compared with ordinal values. The footer is made
     * visible first and only the fallback branch hides it again, so a LOADING call after a hidden
     * state shows it again.
     */
    override fun notifyRefreshStateChange(state: Int) {
        target.visibility = View.VISIBLE
        when {
            state==LoadMoreState.LOADING.ordinal -> {
                endLine?.visibility = View.GONE
                tvFooter?.text =resource.getString(R.string.lib_ptr_loading)
                loading?.visibility =View.VISIBLE
                tvFooter?.visibility = View.VISIBLE
                loading?.startAnimation()
            }
            state==LoadMoreState.NO_MORE.ordinal -> {
                endLine?.visibility = View.VISIBLE
                tvFooter?.visibility = View.GONE
                loading?.visibility = View.GONE
                // Stopping here keeps the spinner from running while hidden; the fallback branch
                // stops it for the same reason.
                loading?.stopAnimation()
            }
            else -> {
                loading?.stopAnimation()
                target.visibility =View.GONE
            }
        }
    }
}
