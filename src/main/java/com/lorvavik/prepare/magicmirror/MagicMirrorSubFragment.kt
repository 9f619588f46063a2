/*
 * Shows one tab's resources as a two-column pull-to-refresh grid, switching the fragment's root
 * between a loading view, an error view and the list, with emptyLayout made visible for the two
 * empty cases. Loading needs both start() and onActivityCreated (which builds p and the callbacks
 * it reports to), and whichever of the two runs second calls pageStart. First-page results replace
 * the adapter, next-page results are appended to the existing Adapter, and errors show the error
 * page only while the loading view is up; otherwise they finish the refresh and toast. Fragments
 * with a live view are kept in a shared companion list so notifyAllPageListCheckState can redraw
 * every tab.
 */
package com.lorvavik.prepare.magicmirror

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lorvavik.basic.library.widget.setOnClickListenerPreventFast
import com.lorvavik.phone.commons.widgets.Ext
import com.lorvavik.phone.commons.widgets.refresh.FootView
import com.lorvavik.phone.commons.widgets.refresh.HeaderView
import com.lorvavik.prepare.R
import com.lorvavik.prepare.beans.LastSelectedCatalogBean
import com.lorvavik.prepare.commons.toastOnNetworkError
import com.lorvavik.prepare.magicmirror.bean.MirrorLastUResp
import com.lorvavik.prepare.magicmirror.bean.MirrorResListResp
import com.lorvavik.prepare.magicmirror.dat.MSelectedResources

import kotlinx.android.synthetic.main.fragment_sub_magic_mirror.*

import pulltorefresh.BasePullToRefresh
import pulltorefresh.recycleview.PullToRefreshRecycleView
import pulltorefresh.recycleview.adapter.RefreshAdapter

class MagicMirrorSubFragment : Fragment() {

    /**
     * Shared by all instances: entries are added in onViewCreated and removed in onDestroyView, so
     * the list holds fragments between those two calls.
     */
    private companion object Instances {

        /**
         * Initial capacity only; the list grows past five entries.
         */
        private val ins = ArrayList<MagicMirrorSubFragment>(5)

        fun getAll(): List<MagicMirrorSubFragment> = ins

        fun put(f: MagicMirrorSubFragment) = ins.add(f)

        fun remove(f: MagicMirrorSubFragment) = ins.remove(f)
    }

    var u: MirrorLastUResp.MirrorLastUBean? = null
    /**
     * Both ids passed to every load are derived from this value; if either cannot be derived,
     * pageStart shows the setup empty state instead of loading.
     */
    var k: LastSelectedCatalogBean? = null
    /**
     * While null, pageStart returns before loading, leaving the loading view on screen.
     */
    var tabID: Int? = null
    internal var p: MagicMirrorSubP? = null
    /**
     * Set by start() so that onActivityCreated can begin loading when start() came before p
     * existed.
     */
    private var pageCanStartSign = false
    /**
     * Reset in onDestroyView, so a recreated view loads again, because pageCanStartSign stays
     * true.
     */
    private var pageStarted = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sub_magic_mirror, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered here so notifyAllPageListCheckState reaches this fragment's list.
        put(this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        // start() does nothing while p is null, so loading that was asked for earlier is picked up
        // by the check below.
        p = MagicMirrorSubP()
        p?.view =
                object : MagicMirrorSubView {

                    override fun onFirstPageLoaded(list: List<MirrorResListResp.ResourceInfo>?,
                                                   hasMore: Boolean) {
                        _OnFirstPageLoaded(list, hasMore)
                    }

                    override fun onFirstPageError(code: Int?, msg: String?) {
                        _OnFirstPageError(code, msg)
                    }

                    override fun onNextPageLoaded(list: List<MirrorResListResp.ResourceInfo>?,
                                                  hasMore: Boolean) {
                        _OnNextPageLoaded(list, hasMore)
                    }

                    override fun onNextPageError(code: Int?, msg: String?) {
                        _OnNextPageError(code, msg)
                    }
                }
        // 第一次Loading
        view?.let { Ext.showOneChild(it, loading) }
        if (pageCanStartSign && !pageStarted)
            pageStart()
    }

    fun start() {
        pageCanStartSign = true
        if (pageStarted) return
        p?.let { pageStart() }
    }

    /**
     * pageStarted is set before any id checks, so a missing tabID or id is not retried by later
     * start() calls.
     */
    private fun pageStart() { // 懒加载 或 手动调用此方法
        pageStarted = true
        val kLastID = getKLastID()
        val tabID = tabID
        val kSystemID = getKSystemID()
        // A null tabID is checked first, so it wins over the empty state and the loading view
        // stays up.
        if (tabID == null) return
        if (kLastID == null || kSystemID == null) {
            showEmptyByKEmpty()
            return
        }
        p?.loadFirstPage(kLastID, tabID, kSystemID)
    }

    /**
     * The branch depends on what is showing. From the loading view no onRefreshDone is called.
     * From the empty layout the list is brought back. Otherwise it was a pull-down refresh that
     * must be finished with onRefreshDone(true). An empty or null list always ends with the
     * data-empty state.
     */
    private fun _OnFirstPageLoaded(list: List<MirrorResListResp.ResourceInfo>?, hasMore: Boolean) {
        if (list.isNullOrEmpty()) {
            recyclerView.onRefreshDone(false)
            showEmptyByDataEmpty()
        } else {
            when {
                loading.visibility == VISIBLE -> {
                    view?.let {
                        Ext.showOneChild(it, recyclerView)
                    }
                    makeFirstPage(list, hasMore)
                }
                emptyLayout.visibility == VISIBLE -> {
                    view?.let {
                        Ext.showOneChild(it, recyclerView)
                    }
                    recyclerView.onRefreshDone(true)
                    makeFirstPage(list, hasMore)
                }
                else -> {
                    recyclerView.onRefreshDone(true)
                    makeFirstPage(list, hasMore)
                }
            }
        }
    }

    /**
     * Only the initial load, while the loading view is visible, replaces the screen with the error
     * page; after content or the empty layout is shown, a failed refresh keeps it and only toasts
     * msg. code is not used.
     */
    private fun _OnFirstPageError(code: Int?, msg: String?) {
        when {
            loading.visibility == VISIBLE -> showErrorPage()
            emptyLayout.visibility == VISIBLE -> {
                recyclerView.onRefreshDone(false)
                toastOnNetworkError(msg)
            }
            else -> {
                recyclerView.onRefreshDone(false)
                toastOnNetworkError(msg)
            }
        }
    }

    /**
     * An empty page is treated as the end of the data: it ends the footer with true, which is the
     * value makeFirstPage passes when hasMore is false.
     */
    private fun _OnNextPageLoaded(list: List<MirrorResListResp.ResourceInfo>?, hasMore: Boolean) {
        if (list.isNullOrEmpty()) {
            recyclerView.onFooterRefreshDone(true)
        } else {
            appendNextPage(list, hasMore)
        }
    }

    /**
     * The footer is ended with false, the same value used while more pages remain.
     */
    private fun _OnNextPageError(code: Int?, msg: String?) {
        recyclerView.onFooterRefreshDone(false)
        toastOnNetworkError(msg)
    }

    /**
     * Header, footer, layout manager and listeners are added only when the fragment is attached to
     * an activity; the retry listener is set either way.
     */
    private fun initView() {
        activity?.let { activity ->
            recyclerView.addHeaderView(HeaderView(activity, null))
            recyclerView.addFooterView(FootView(activity))
            recyclerView.setLayoutManager(GridLayoutManager(activity, 2))
            recyclerView.addItemDecoration(InitViewItemDecoration())
            recyclerView.setRefreshListener(InitViewRefreshListener(this))
            recyclerView.setOnPullFooterToRefreshListener(object : BasePullToRefresh.OnPullFooterToRefreshListener {
                override fun loadMore() {
                    val kLastID = getKLastID()
                    val tabID = tabID
                    val kSystemID = getKSystemID()
                    // Without all three ids the footer load finishes at once and no request is
                    // sent.
                    if (kLastID == null || tabID == null || kSystemID == null) {
                        recyclerView.onFooterRefreshDone(false)
                    } else {
                        p?.loadNextPage(kLastID, tabID, kSystemID)
                    }
                }
            })
        }
        // The loading view is shown again before reloading, so the first-page callbacks take their
        // loading-view branches; if an id is missing, the error page simply stays.
        errorLayout.addRetryClickListener {
            val kLastID = getKLastID()
            val tabID = tabID
            val kSystemID = getKSystemID()
            if (kLastID == null || tabID == null || kSystemID == null) return@addRetryClickListener
            view?.let { Ext.showOneChild(it, loading) }
            p?.loadFirstPage(kLastID, tabID, kSystemID)
        }
    }

    /**
     * An empty Adapter clears any old rows. The main empty text is hidden and only the notes line
     * shows the setup prompt.
     */
    private fun showEmptyByKEmpty() {
        view?.let {
            Ext.showOneChild(it, recyclerView)
        }
        recyclerView.setAdapter(Adapter())
        emptyLayout.visibility = VISIBLE
        emptyLayout.findViewById<View>(R.id.empty_text).visibility = GONE
        emptyLayout.findViewById<View>(R.id.empty_text_notes).visibility = VISIBLE
        emptyLayout.findViewById<View>(R.id.empty_text_notes).run {
            (this as TextView).setText("快去教师空间设置我的教学知识点图谱吧~")
        }
    }

    /**
     * Unlike the setup case, both the main text and the notes line are shown, with texts for
     * having no resources.
     */
    private fun showEmptyByDataEmpty() {
        view?.let {
            Ext.showOneChild(it, recyclerView)
        }
        recyclerView.setAdapter(Adapter())
        emptyLayout.visibility = VISIBLE
        emptyLayout.findViewById<View>(R.id.empty_text).visibility = VISIBLE
        emptyLayout.findViewById<View>(R.id.empty_text).run {
            (this as TextView).setText("暂无资源")
        }
        emptyLayout.findViewById<View>(R.id.empty_text_notes).visibility = VISIBLE
        emptyLayout.findViewById<View>(R.id.empty_text_notes).run {
            (this as TextView).setText("收藏和创建的资源会显示在这里")
        }
    }

    // id of the deepest selected catalog level
    internal fun getKLastID(): Long? {
        // Takes the deepest set id: for example, if k.children.children has id 7 and has no
        // children, the result is 7L; if k or k.children is null, the result is null.
        val k = k
        return (k?.children?.children?.children?.id
                ?: k?.children?.children?.id
                ?: k?.children?.id)?.toLong()
    }

    /**
     * Any exception from the conversion gives null, which callers treat the same as a missing id.
     */
    internal fun getKSystemID(): Long? {
        return try {
            k?.systemId?.toLong()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Same condition that makes pageStart show the setup empty state.
     */
    internal fun kEmpty(): Boolean {
        return getKLastID() == null || getKSystemID() == null
    }

    private fun showErrorPage() {
        view?.let {
            Ext.showOneChild(it, errorLayout)
        }
    }

    /**
     * Rebinding rereads each checkbox state from MSelectedResources, which may have changed while
     * the fragment was paused.
     */
    override fun onResume() {
        super.onResume()
        recyclerView?.let { rv ->
            rv.getCurrentRecycleView()?.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * pageStarted is cleared after p is destroyed, so the next onActivityCreated creates a new p
     * and loads again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        remove(this)
        p?.destroy()
        pageStarted = false
    }

    /**
     * Each list is found through its own fragment's view, so every registered tab is redrawn, not
     * only this one.
     */
    internal fun notifyAllPageListCheckState() {
        getAll().forEach {
            it.view!!.run {
                val subRecyclerView = findViewById<PullToRefreshRecycleView>(R.id.recyclerView) // 非一个ContentView
                subRecyclerView?.getCurrentRecycleView()?.adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * A new Adapter is made each time, so a refresh replaces the rows instead of appending. For
     * example, hasMore = true gives onFooterRefreshDone(false).
     */
    private fun makeFirstPage(list: List<MirrorResListResp.ResourceInfo>, hasMore: Boolean) {
        val adapter = Adapter()
        adapter.list.addAll(list)
        recyclerView.setAdapter(adapter)
        recyclerView.onFooterRefreshDone(!hasMore)
    }

    private fun appendNextPage(list: List<MirrorResListResp.ResourceInfo>, hasMore: Boolean) {
        // The current adapter is read as a RefreshAdapter wrapping the Adapter set by
        // makeFirstPage; if the wrapped one is not an Adapter, nothing is appended.
        val adapter = recyclerView.getCurrentRecycleView().adapter ?: return
        val wrapped = (adapter as RefreshAdapter).adapter
        if (wrapped is Adapter) {
            wrapped.list.addAll(list)
            wrapped.notifyDataSetChanged()
            recyclerView.onFooterRefreshDone(!hasMore)
        }
    }

    @Suppress("PrivatePropertyName")
    internal class Adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * The fragment adds to this list directly and then calls notifyDataSetChanged itself.
         */
        val list = mutableListOf<MirrorResListResp.ResourceInfo>()

        override fun getItemCount() = list.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            with(LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_mirror_resource_list, parent, false)) {
                // The holder keeps no view references, so onBindViewHolder looks up each child
                // view on every bind.
                return object : RecyclerView.ViewHolder(this) {}
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val data = list[position]
            makeLabel(holder.itemView.findViewById(R.id.labelText), data) // 自建 | 收藏
            makeIcon(holder.itemView.findViewById(R.id.icon), data)
            makeSelected(holder.itemView.findViewById(R.id.checkbox), data)
            holder.itemView.findViewById<TextView>(R.id.nameText).text = data.name ?: ""
            holder.itemView.setOnClickListenerPreventFast {
                OnBindViewHolderClick(data, holder).invoke(it)
            }
        }

        /**
         * The label is shown only when exactly one of isFavorite and isMine is true: favorite
         * alone gives the gray label, mine alone the blue one, and both true or both false hide
         * it. Alpha 0 keeps the label's layout space.
         */
        private fun makeLabel(tv: TextView, data: MirrorResListResp.ResourceInfo) {
            if (data.isFavorite == null || data.isMine == null) {
                tv.alpha = 0f
                return
            }
            if ((data.isFavorite!! && data.isMine!!) ||
                    (!data.isFavorite!! && !data.isMine!!)) {
                tv.alpha = 0f
                return
            }
            tv.alpha = 1f
            if (data.isFavorite == true) {
                tv.setBackgroundResource(R.drawable.bg_mirror_res_label_gray)
                tv.text = "收藏"
                tv.setTextColor(Color.parseColor("#757575"))
            } else if (data.isMine == true) {
                tv.setBackgroundResource(R.drawable.bg_mirror_res_label_blue)
                tv.setTextColor(Color.parseColor("#309BFF"))
                tv.text = "自建"
            }
        }

        /**
         * recommendType values outside 1 to 4, including null, set no image.
         */
        private fun makeIcon(iv: ImageView, data: MirrorResListResp.ResourceInfo) {
            when (data.recommendType) {
                1 -> iv.setImageResource(R.drawable.mirror_res_icon_4)
                2 -> iv.setImageResource(R.drawable.mirror_res_icon_3)
                3 -> iv.setImageResource(R.drawable.mirror_res_icon_1)
                4 -> iv.setImageResource(R.drawable.mirror_res_icon_2)
            }
        }

        /**
         * Items with recommendType 3 take their checked state from their resources, checked with
         * packageSelected; other items are looked up by resId.
         */
        private fun makeSelected(iv: ImageView, data: MirrorResListResp.ResourceInfo) {
            iv.setTag(data)
            when (data.recommendType) {
                3 -> iv.setImageResource(
                        if (MSelectedResources.packageSelected(data.resources)) {
                            R.drawable.checkbox_bg_selected
                        } else R.drawable.checkbox_bg_normal)
                else -> iv.setImageResource( // 如果不符合条件, 当作普通资源处理
                        if (MSelectedResources.selected(data.resId)) {
                            R.drawable.checkbox_bg_selected
                        } else R.drawable.checkbox_bg_normal)
            }
            iv.setOnClickListenerPreventFast(200, SelectedCheckClick(this, iv))
        }
    }
}
