/*
 * Shows three resource lists (courseware, exercises, lesson package) in a ViewPager with an
 * animated tab bar. Around them sit a knowledge-directory TitleBar, a source-filter popup and a
 * submit button with a count badge. onViewCreated runs initView, initEvent and initData in that
 * order: views and the directory wrapper first, then the publish-task observer feeding a
 * ReleaseController, then pages, adapter, tabs and the release listeners. Directory changes,
 * filter changes and release-list changes are each fanned out to every page through
 * BaseResourceListFragment. Each onStart re-checks the directory and reloads local release data. A
 * one-time highlight guide appears 600 ms after onActivityCreated.
 */
package com.lorvavik.prepare.recommend

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.lorvavik.cache.observer.Event
import com.lorvavik.cache.observer.ModelObserver
import com.lorvavik.commonbusiness.listeners.onBlockClick
import com.lorvavik.okaytitlebar.TitleBar
import com.lorvavik.phone.commons.helper.SharedPrefHelper
import com.lorvavik.phone.commons.resource.beans.Resource
import com.lorvavik.phone.commons.widgets.badge.TeacherBadge
import com.lorvavik.phone.commons.widgets.frame.FrameWrapper
import com.lorvavik.phone.commons.widgets.lighter.Lighter
import com.lorvavik.phone.commons.widgets.lighter.interfaces.OnLighterListener
import com.lorvavik.phone.commons.widgets.lighter.parameter.LighterParameter
import com.lorvavik.phone.commons.widgets.lighter.parameter.MarginOffset
import com.lorvavik.phone.commons.widgets.lighter.shape.OvalShape
import com.lorvavik.prepare.R
import com.lorvavik.prepare.beans.LastSelectedCatalogBean
import com.lorvavik.prepare.beans.SelectedCatalogBean
import com.lorvavik.prepare.catalog.view.CatalogActivity
import com.lorvavik.prepare.recommend.base.AnimationTabLayoutAdapter
import com.lorvavik.prepare.recommend.base.IPrepareLessonsView
import com.lorvavik.prepare.recommend.knoledge.KnowledgeDataWrapper
import com.lorvavik.prepare.recommend.lesson.CoursewareFragment
import com.lorvavik.prepare.recommend.lesson.ExercisesFragment
import com.lorvavik.prepare.recommend.lesson.LessonsPackageFragment
import com.lorvavik.prepare.recommend.resource.BaseResourceListFragment
import com.lorvavik.prepare.release.PublishTaskListActivity
import com.lorvavik.prepare.release.PublishTaskManage
import com.lorvavik.teacher.phone.widgets.library.frame.FrameViewLayout
import com.lorvavik.teacher.phone.widgets.library.toast.ToastCompat
import com.lorvavik.teacher.phone.widgets.library.viewpager.AnimationTabLayout

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class PrepareLessonsFragment : Fragment() , IPrepareLessonsView {

    private var popupLayout: View? = null
    private var param1: String? = null
    private var param2: String? = null

    private lateinit var tabLayout: AnimationTabLayout

    private lateinit var frameWrapper:FrameWrapper

    private lateinit var viewPager: ViewPager

    private var knowledgeDataWrapper:KnowledgeDataWrapper? = null

    /**
     * Request code that marks the CatalogActivity reply handled in onActivityResult.
     */
    private val goKnowledgeDirectory = 101

    private lateinit var releaseController: ReleaseController

    /**
     * Set from the overlay's show callback and cleared on dismiss, so showGuide does not stack a
     * second overlay while one is on screen.
     */
    private var isShowingGuide = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_prepare_lessons, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        initEvent()
        initData()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The 600 ms delay is posted on the root view; it is skipped when view is null at this
        // point.
        view?.postDelayed(Runnable {
            showGuide()
        }, 600)
    }

    private fun initView(rootView: View){
        // setFrame(0) is used after a successful directory load and setFrame(2) after an empty
        // one.
        frameWrapper = FrameWrapper(requireView().findViewById<FrameViewLayout>(R.id.prepareFrameViewLayout),R.style.FrameKnowledgeStyle)
        tabLayout = rootView.findViewById(R.id.tabLayout)
        viewPager = rootView.findViewById(R.id.viewPager)
        initPopupPanel(rootView)
        // A new filter source is passed to every adapter page, and then the popup closes. This
        // reads viewPager.adapter, which initData sets before any user can pick a source.
        val filterWrapper = ResourceFromFilter(rootView.findViewById<View>(R.id.filterList) as RecyclerView).apply {
            setFormChangeLinstener {
                val adapter = viewPager.adapter as SimpleFragmentPagerAdapter
                for (i in 0 until adapter.count){
                    val item = adapter.getItem(i)
                    (item as BaseResourceListFragment).onChangeFrom(it)
                }
                onDismissFromFilter()
            }
        }

        val titleBar = rootView.findViewById<TitleBar>(R.id.titleBar)
        titleBar?.let {
            it.setOnNavigationBackListener {
                onClickKnowledge()
            }
            it.onBlockClick {
                onClickKnowledge()
            }
            knowledgeDataWrapper = KnowledgeDataWrapper(it,emptyListener = {
                emptyDirectory()
            }).apply {
                // After the pages switch directory, the filter is reset only when the wrapper
                // reports needClearSearch is true.
                setChangeDirectoryListener { needClearSearch, oldBean, newBean ->
                    onDirectoryChange(newBean, oldBean)
                    if (needClearSearch) {
                        filterWrapper.resFilter()
                    }
                }
                setLoadSuccess {
                    loadSuccessDirectory(it)
                }
            }
        }
        // This view also anchors the release-count badge and the third guide highlight.
        rootView.findViewById<View>(R.id.submitLayout).onBlockClick {
            PublishTaskListActivity.startActivity(activity!!)
        }
    }

    /**
     * 知识目录选择
     * */
    private fun onClickKnowledge() {
        // The filter popup closes on every tap. Without a loaded directory the user only gets a
        // toast; nothing retries the load.
        val selectData = knowledgeDataWrapper?.selectedKnowledge
        onDismissFromFilter()
        val avctivity = activity
        avctivity?.let {
            if (selectData == null) {
                ToastCompat.customToast(it,R.string.lesson_knowledge_no_load)
            }else {
                val intent = Intent(activity, CatalogActivity::class.java)
                intent.putExtra(CatalogActivity.CATALOG, selectData)
                intent.putExtra("activity.task", "knowledge")
                startActivityForResult(intent, goKnowledgeDirectory)
            }
        }
    }

    /**
     * 筛选排序弹窗
     * */
    private fun initPopupPanel(rootView: View) {
        popupLayout = rootView.findViewById(R.id.layout)
        // Tapping the popup area itself toggles it, which hides it because it is visible when
        // tapped.
        popupLayout?.setOnClickListener {
            it.visibility = if (it.visibility == View.GONE) View.VISIBLE else View.GONE
        }
        rootView.findViewById<View>(R.id.ll_filter).setOnClickListener {
            popupLayout?.let {
                it.visibility = if (popupLayout?.visibility == View.GONE) View.VISIBLE else View.GONE
            }
        }
    }

    private fun initEvent(){
        //注册修改发布任务监听，主要包括发布任务新增、更新、删除
        PublishTaskManage.registerObserver(this,object :ModelObserver<Resource>() {
            override fun onChanged(model: Resource, event: Event) {
                when(event){
                    Event.ADD -> {
                        releaseController.insertResource(model)
                    }
                    Event.DELETE -> {
                        releaseController.delResource(model)
                    }
                    Event.UPDATE -> {
                        releaseController.uodateResource(model)
                    }
                }
            }
        })
        // The observer reads releaseController only when an event arrives, so this assignment must
        // happen before any event is delivered.
        releaseController = ReleaseController()
    }

    /**
     * The titles, pages and tab drawables are three parallel lists; index i in each must describe
     * the same page.
     */
    private fun initData() {
        val titleList = ArrayList<String>()
        val fragmentList = ArrayList<Fragment>()

        titleList.add(getString(R.string.prepare_lessons_courseware))
        fragmentList.add(CoursewareFragment.newInstance())

        titleList.add(getString(R.string.prepare_lessons_exercises))
        fragmentList.add(ExercisesFragment.newInstance())

        titleList.add(getString(R.string.prepare_lessons_package))
        fragmentList.add(LessonsPackageFragment.newInstance())

        //移除子FragmentManager中残留的PrepareLessonsFragment
        val manager = childFragmentManager
        // Restored children are walked before the adapter exists, so the adapter sees the
        // replacements.
        val listFragment = manager.fragments
        for (fragment in listFragment) {
            if (fragment is PrepareLessonsFragment) {
                // commit, not commitNow, so the removal runs asynchronously after this loop.
                manager.beginTransaction().remove(fragment).commit()
            } else {
                // A page restored by the child manager takes the place of the new instance of the same class.
                val index = fragmentList.indexOfFirst { it.javaClass == fragment.javaClass }
                if (index >= 0) fragmentList[index] = fragment
            }
        }

        // The same childFragmentManager holds the restored pages, so reused instances keep their
        // state.
        val adapter = SimpleFragmentPagerAdapter(childFragmentManager,fragmentList.toTypedArray(),titleList.toTypedArray<CharSequence>())
        viewPager.adapter = adapter
        tabLayout.apply {
            // Drawables follow page order: courseware, exercise, package.
            setup(viewPager, AnimationTabLayoutAdapter(this@PrepareLessonsFragment.context!!, arrayListOf(R.drawable.prepare_top_courseware, R.drawable.prepare_top_exercise, R.drawable.prepare_top_package)))
            // A zero indicator height hides the default underline; the tab adapter's icons mark
            // the selection instead.
            setSelectedTabIndicatorHeight(0)
            // Selecting or reselecting a tab closes the filter popup; unselecting does nothing.
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab?) {
                    onDismissFromFilter()
                }
                override fun onTabUnselected(tab: TabLayout.Tab?) {
                }
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    onDismissFromFilter()
                }
            })
        }
        // Each page receives the whole release list. The badge shows the list size, for example
        // "3" for three items, and is removed when the list is empty.
        releaseController.dataChangeListener = {
            for (fragment in fragmentList){
                (fragment as BaseResourceListFragment)?.onReleaseChange(it)
            }
            if (it.size > 0){
                TeacherBadge.showBadge(requireView().findViewById<FrameLayout>(R.id.submitLayout),it.size.toString())
            }else {
                TeacherBadge.dismissBadge(requireView().findViewById<FrameLayout>(R.id.submitLayout))
            }
        }

        // An item added from any page goes to the controller together with the host activity,
        // which must still be attached (activity!!).
        for (fragment in fragmentList){
            (fragment as BaseResourceListFragment)?.setItemAddListener {
                releaseController.onChangeData(activity!!,it)
            }
        }
    }

    private fun showGuide(){
        context?.let {
            // The flag defaults to false and is written true on dismiss, so once dismissed the
            // guide does not appear again while that value stays stored.
            val isShowGuide: Boolean = SharedPrefHelper.getValue(context, "config", "SHOW_GUIDE_TAG", false)
            if (!isShowGuide && !isShowingGuide){
                val lighter = Lighter.with(activity)
                        .setBackgroundColor(ContextCompat.getColor(it,R.color.color_B4000000))
                        .setOnLighterListener(object : OnLighterListener{
                            override fun onShow(p0: Int) {
                                isShowingGuide = true
                            }
                            override fun onDismiss() {
                                //指引结束后展示各列表内容
                                SharedPrefHelper.setValue(context, "config", "SHOW_GUIDE_TAG", true)
                                isShowingGuide = false

                                // Pages show their content only after the guide is dismissed; each
                                // adapter page gets showContentDelayed.
                                val adapter = viewPager.adapter as SimpleFragmentPagerAdapter
                                for (i in 0 until adapter.getCount()) {
                                    val fragment = adapter.getItem(i)
                                    (fragment as BaseResourceListFragment).showContentDelayed()
                                }

                            }
                        })

                // Three highlights are queued: the title bar's navigation area, the selectState
                // view, and the submit layout with an oval shape. show() runs them on one overlay.
                val navigationView = view?.findViewById<TitleBar>(R.id.titleBar)?.navigationLayout
                lighter
                        .addHighlight(LighterParameter.Builder()
                                .setHighlightedView(navigationView)
                                .setTipLayoutId(R.layout.layout_guide_tip_1)
                                .setTipViewRelativeDirection(3)
                                .setTipViewRelativeOffset(MarginOffset(70,0,50,0))
                                .build())
                        .addHighlight(LighterParameter.Builder()
                                .setHighlightedViewId(R.id.selectState)
                                .setTipLayoutId(R.layout.layout_guide_tip_2)
                                .setTipViewRelativeDirection(3)
                                .setShapeXOffset(5f)
                                .setShapeYOffset(5f)
                                .setTipViewRelativeOffset(MarginOffset(0,100,60,0))
                                .build())
                        .addHighlight(LighterParameter.Builder()
                                .setHighlightedViewId(R.id.submitLayout)
                                .setTipLayoutId(R.layout.layout_guide_tip_3)
                                .setTipViewRelativeDirection(2)
                                .setLighterShape(OvalShape())
                                .setShapeXOffset(4f)
                                .setShapeYOffset(4f)
                                .setTipViewRelativeOffset(MarginOffset(0,150,60,0))
                                .build())
                        ?.show()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The catalog is applied before super, and the result code is not checked; any reply with
        // a LastSelectedCatalogBean changes the directory.
        if (requestCode == goKnowledgeDirectory ) {
            val selectCatalog = data?.getSerializableExtra(CatalogActivity.CATALOG)
            if (selectCatalog is LastSelectedCatalogBean) {
                knowledgeDataWrapper?.onDirectoryChange(context, selectCatalog)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, including returns from CatalogActivity or the publish list, so
        // directory and local release data are refreshed each time.
        knowledgeDataWrapper?.checkDirectory()

        //加载本地数据
        releaseController.loadLocalData()
    }

    override fun onDirectoryChange(systemCatalog: LastSelectedCatalogBean, lastStore: SelectedCatalogBean) {
        // Both ids are read with !!, so a null systemId or store id throws here.
        // ObserveTabFragment substitutes 0 instead.
        val adapter = viewPager.adapter as SimpleFragmentPagerAdapter
        for (i in 0 until adapter.getCount()) {
            val fragment = adapter.getItem(i)
            (fragment as BaseResourceListFragment).onChangeDirectory(systemCatalog.systemId!!.toInt(), lastStore.id!!.toInt())
        }
    }

    override fun emptyDirectory() {
        // The content is hidden and frame 2 is shown; only a later success switches back with
        // setFrame(0).
        frameWrapper.hideContentView()
        frameWrapper.setFrame(2)
    }

    override fun loadSuccessDirectory(systemCatalog: LastSelectedCatalogBean) {
        frameWrapper.setFrame(0)
    }

    /**
     * 点击页面的时候需要关闭筛选栏
     * */
    private fun onDismissFromFilter(){
        popupLayout?.visibility = View.GONE
    }

    override fun onDestroy() {
        // The wrapper is released before the fragment's own teardown.
        knowledgeDataWrapper?.onDestroy()
        super.onDestroy()
    }

    companion object {
        /**
         * Stores the two strings under the same "param1" and "param2" keys that onCreate reads
         * back.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            PrepareLessonsFragment().apply {
                arguments = Bundle().apply {
                    putString("param1", param1)
                    putString("param2", param2)
                }
            }
    }

    /**
     * Release changes reach the pages through releaseController.dataChangeListener, not through
     * this callback.
     */
    override fun onReleaseDataChange(releaseList: ArrayList<Resource>?) {
    }
}
