/*
 * Shows four ObserveSubFragment pages in a ViewPager under a TitleBar whose teaching-directory
 * state lives in a KnowledgeDataWrapper. onViewCreated builds the pages, the wrapper and a pager
 * adapter that is not yet attached. onActivityCreated then asks the wrapper to check the
 * directory. The wrapper's success or empty callback updates the pages and attaches the adapter
 * once; failure shows the error layout. The requestKByNull flag carries a title-bar tap through a
 * reload, so the next outcome either opens CatalogActivity or shows an alert. The catalog picked
 * there comes back through onActivityResult into the wrapper.
 */
package com.lorvavik.prepare.recommend

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.lorvavik.commonbusiness.listeners.onBlockClick
import com.lorvavik.okaytitlebar.TitleBar
import com.lorvavik.phone.commons.views.OkErrorView
import com.lorvavik.phone.commons.widgets.Ext
import com.lorvavik.phone.commons.widgets.dialogutil.SingleButtonAlert
import com.lorvavik.prepare.R
import com.lorvavik.prepare.beans.LastSelectedCatalogBean
import com.lorvavik.prepare.beans.SelectedCatalogBean
import com.lorvavik.prepare.catalog.view.CatalogActivity
import com.lorvavik.prepare.commons.MainTabHelper
import com.lorvavik.prepare.recommend.knoledge.IKnowledgeView
import com.lorvavik.prepare.recommend.knoledge.KnowledgeDataWrapper
import com.lorvavik.prepare.recommend.observe.ObserveSubFragment
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.fragment_observatory_tab.*

class ObserveTabFragment : Fragment(), IKnowledgeView {

    // Created in initTitleBar only when the TitleBar view is found; while null, requestK only
    // shows the loading view.
    private var knowledgeDataWrapper: KnowledgeDataWrapper? = null
    // Page i matches subTabNames[i]. onDirectoryChange and emptyDirectory read it with !!, so they
    // need initViews to have run.
    private var fragmentList: List<Fragment>? = null
    private lateinit var subTabNames: Array<String>
    // True only between a title tap that found no directory and the next load outcome; every
    // success, empty or failure path resets it.
    private var requestKByNull = false
    // Built in initViewPage but given to the pager only by setAdapter, so no page shows before the
    // first directory result.
    private var adapter: SimpleFragmentPagerAdapter? = null

    companion object {
        val TAG: String = ObserveTabFragment::class.java.simpleName

        fun newInstance(): Fragment {
            return ObserveTabFragment()
        }

        const val CODE_REQUEST_K = 100
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_observatory_tab, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    // onViewCreated runs before this, so the wrapper already exists when the first directory check
    // starts.
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Logger.i(TAG + " onActivityCreated()")

        // 进入页面即加载教学目录
        requestK()
    }

    // Page arguments run 1, 2, 4, 3, so the third tab gets 4 and the fourth gets 3. Keep each name
    // and its page in the same slot when reordering.
    private fun initViews() {
        subTabNames = arrayOf()
        val fragmentList = mutableListOf<Fragment>()
        subTabNames += getString(R.string.prepare_lessons_courseware)
        fragmentList.add(0,
            ObserveSubFragment.newInstance(1)
        )
        subTabNames += getString(R.string.prepare_lessons_exercises)
        fragmentList.add(
            1, ObserveSubFragment.newInstance(2)
        )
        subTabNames += getString(R.string.prepare_lessons_microVideo)
        fragmentList.add(2, ObserveSubFragment.newInstance(4))
        subTabNames += getString(R.string.prepare_lessons_package)
        fragmentList.add(
            3, ObserveSubFragment.newInstance(3)
        )
        this.fragmentList = fragmentList
        initTitleBar()
        initViewPage(fragmentList, subTabNames)
        initNetError()
    }


    private fun initNetError() {
        view!!.findViewById<OkErrorView>(R.id.errorLayout).addRetryClickListener {
            Logger.i("$TAG 加载教学目录时失败,点击重试再次加载")
            requestK()
        }
    }

    // Swaps the visible child to the loading view before the check, so a retry or title tap always
    // shows progress first.
    private fun requestK() {
        Ext.showOneChild(view, loading)
        knowledgeDataWrapper?.checkDirectory()
    }

    private fun initViewPage(fragmentList: List<Fragment>, subTabNames: Array<String>) {
        val viewPager = view!!.findViewById<ViewPager>(R.id.viewPager)
        // A limit equal to the page count (4) keeps every page alive. This lets directory and
        // empty updates reach pages that are not on screen.
        viewPager.offscreenPageLimit = fragmentList.size
        // commitNow drops restored ObserveSubFragment instances at once, before the adapter is
        // built from the fresh fragmentList.
        childFragmentManager.fragments.filterIsInstance<ObserveSubFragment>().forEach { childFragmentManager.beginTransaction().remove(it).commitNow() }
        adapter = SimpleFragmentPagerAdapter(
            childFragmentManager, fragmentList.toTypedArray(), subTabNames
        )
    }

    /**
     * 仅在尚未设置时设置pageAdapter,并初始化tab
     */
    private fun setAdapter() {
        val pager = view!!.findViewById<ViewPager>(R.id.viewPager)
        // Only the first success or empty callback attaches the adapter and builds the tabs; later
        // callbacks skip both, so tabs are never added twice.
        if (pager.adapter == null) {
            pager.adapter = adapter
            initTabLayout()
        }
    }

    private fun initTitleBar() {
        view!!.findViewById<TitleBar>(R.id.titleBar)?.also {
            it.setOnNavigationBackListener { onClickKnowledge() }
            it.onBlockClick { onClickKnowledge() }
            knowledgeDataWrapper = KnowledgeDataWrapper(it, emptyListener = {
                emptyDirectory()
                setAdapter()
            }).apply {
                // The third listener argument is passed as the system catalog and the second as
                // the stored selection; the first is ignored.
                setChangeDirectoryListener { _, lastStore, lastSystem ->
                    onDirectoryChange(lastSystem, lastStore)
                }

                setLoadSuccess(loadSuccess = {
                    loadSuccessDirectory(it)
                    setAdapter()
                })
                setLoadFailed { loadFailedDirectory() }
            }
        }

    }


    private fun initTabLayout() {
        MainTabHelper.makeTab(viewPager, subTabNames, tabLayout)
    }

    /**
     * 切换教学目录
     */
    override fun onDirectoryChange(systemCatalog: LastSelectedCatalogBean, lastStore: SelectedCatalogBean) {
        // Every page is cleared and given the new ids, but only the page at the current pager
        // index loads at once. Example: with page 1 showing, only fragmentList[1] calls
        // loadDataFirst.
        fragmentList!!.forEachIndexed { index, fragment ->
            fragment as ObserveSubFragment
            // A null systemId or id becomes 0, so the pages still get initParam values.
            val gradeId: Int = systemCatalog.systemId?.toInt() ?: 0
            val subjectId: Int = lastStore.id?.toInt() ?: 0
            fragment.clearAdapterData()
            fragment.initParam(gradeId, subjectId, true)
            fragment.setIsEmptyDirectory(false)
            if (viewPager.currentItem == index) {
                fragment.loadDataFirst()
            }
        }
    }

    /**
     * 空目录
     */
    override fun emptyDirectory() {
        // An empty directory still shows the data layout rather than the error view; each page is
        // flagged and the visible one shows its empty view.
        Ext.showOneChild(view, observeDataLayout)
        fragmentList!!.forEachIndexed { index, fragment ->
            fragment as ObserveSubFragment
            fragment.setIsEmptyDirectory(true)
            if (viewPager.currentItem == index) {
                fragment.showEmptyDirectoryView()
            }
        }
        // The alert appears only when a title-bar tap started this load, not on the automatic
        // first load.
        if (requestKByNull) {
            SingleButtonAlert.show(activity!!,
                SingleButtonAlert.AlertInfo().apply {
                    cancelAble = true
                    cancelTouchOutside = true
                    content = getString(R.string.observatory_k_null_alert)
                    btnText = getString(R.string.confirm)
                    btnClick = {
                        runCatching {
                            it.dismiss()
                        }
                    }
                })
        }
        requestKByNull = false
    }

    /**
     * 查询教学目录成功
     */
    override fun loadSuccessDirectory(systemCatalog: LastSelectedCatalogBean) {
        Logger.i("$TAG 加载教学目录成功,显示内容")
        Ext.showOneChild(view, observeDataLayout)
        // When the tap found no directory, a successful reload goes straight on to the catalog
        // screen the user asked for.
        if (requestKByNull) {
            goToCatalogActivity(systemCatalog)
        }
        requestKByNull = false
    }

    /**
     * 查询教学目录失败
     */
    private fun loadFailedDirectory() {
        // The error view replaces content only when no directory was ever selected; otherwise the
        // earlier content stays visible.
        if (knowledgeDataWrapper?.selectedKnowledge == null) {
            Logger.i("$TAG 加载教学目录失败,隐藏内容,显网络异常")
            Ext.showOneChild(view, errorLayout)
        }
        requestKByNull = false
    }

    // With no directory loaded, the tap sets the flag and reloads, and the callbacks finish the
    // job. With a directory loaded, the catalog opens at once.
    private fun onClickKnowledge() {
        val selectedKnowledge = knowledgeDataWrapper?.selectedKnowledge
        if (activity != null) {
            if (selectedKnowledge == null) {
                Logger.e(TAG, "教师教学目录为null")
                requestKByNull = true
                requestK()
            } else {
                goToCatalogActivity(selectedKnowledge)
            }
        }
    }

    private fun goToCatalogActivity(data: LastSelectedCatalogBean) {
        val intent = Intent(activity, CatalogActivity::class.java)
        intent.putExtra(CatalogActivity.CATALOG, data)
        intent.putExtra("activity.task", "knowledge")
        // The catalog is sent with the "knowledge" task extra. The reply is handled in
        // onActivityResult under CODE_REQUEST_K.
        startActivityForResult(intent, CODE_REQUEST_K)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the request code and the catalog extra are checked; the result code is not read, so
        // any reply carrying a catalog is applied.
        if (requestCode == CODE_REQUEST_K) {
            val selectedChapter =
                data?.getSerializableExtra(CatalogActivity.CATALOG) as? LastSelectedCatalogBean
            if (selectedChapter != null) {
                knowledgeDataWrapper?.onDirectoryChange(context, selectedChapter)
            }
        }
    }

}
