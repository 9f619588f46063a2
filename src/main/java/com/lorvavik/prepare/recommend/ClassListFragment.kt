/*
 * Hosts four resource tabs in a ViewPager and forwards catalog and source-filter changes to every
 * tab fragment. A KnowledgeDataWrapper attached to the title bar loads the knowledge catalog; its
 * callbacks switch the frame between the empty and loaded states and push the selected catalog ids
 * into each tab. Tapping the title opens CatalogActivity for a result, and a returned catalog is
 * handed back to the wrapper. onViewCreated must run initView before initData, because the
 * listeners built in both read viewPager. After a successful load, a guide bubble appears until a
 * shared preference flag records that it has been shown.
 */
package com.lorvavik.prepare.recommend

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.lorvavik.commonbusiness.listeners.onBlockClick
import com.lorvavik.lib.BubblePopupWindow
import com.lorvavik.lib.bubble.BubbleConfig
import com.lorvavik.okaytitlebar.TitleBar
import com.lorvavik.okaytitlebar.listener.OnMenuItemClickListener
import com.lorvavik.phone.commons.helper.SharedPrefHelper
import com.lorvavik.phone.commons.widgets.frame.FrameWrapper
import com.lorvavik.prepare.R
import com.lorvavik.prepare.beans.LastSelectedCatalogBean
import com.lorvavik.prepare.beans.SelectedCatalogBean
import com.lorvavik.prepare.catalog.view.CatalogActivity
import com.lorvavik.prepare.recommend.base.ClassTabLayoutAdapter
import com.lorvavik.prepare.recommend.base.IClassListView
import com.lorvavik.prepare.recommend.knoledge.KnowledgeDataWrapper
import com.lorvavik.prepare.recommend.resource.BaseResourceListFragment
import com.lorvavik.prepare.recommend.startclass.CourseWareFragment
import com.lorvavik.prepare.recommend.startclass.ExercisesFragment
import com.lorvavik.prepare.recommend.startclass.MaterialFragment
import com.lorvavik.prepare.recommend.startclass.MicroVideoFragment
import com.lorvavik.prepare.release.CastScreenSetActivity
import com.lorvavik.teacher.phone.widgets.library.frame.FrameViewLayout
import com.lorvavik.teacher.phone.widgets.library.toast.ToastCompat
import com.lorvavik.teacher.phone.widgets.library.viewpager.AnimationTabLayout

class ClassListFragment : Fragment(), IClassListView {
    private var knowledgeDataWrapper: KnowledgeDataWrapper? = null
    private var popupLayout: View? = null
    /**
     * Request code for CatalogActivity; onActivityResult acts only on this code.
     */
    private val goKnowledgeDirectory = 102

    private lateinit var viewPager: ViewPager
    private lateinit var tabLayout: AnimationTabLayout
    private lateinit var frameWrapper: FrameWrapper

    companion object {
        fun newInstance(): Fragment {
            return ClassListFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_class_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        initData()
    }

    private fun initView(rootView: View) {
        // The frame wrapper is built first because emptyDirectory and loadSuccessDirectory switch
        // its frames once the wrapper reports back.
        frameWrapper = FrameWrapper(view!!.findViewById<FrameViewLayout>(R.id.classFrameViewLayout), R.style.FrameKnowledgeStyle)

        this.popupLayout = rootView.findViewById(R.id.layout)
        // Tapping the popup layout itself toggles it, so a tap on its visible area hides it.
        this.popupLayout?.setOnClickListener { it.visibility = if (it.visibility == View.GONE) View.VISIBLE else View.GONE }
        rootView.findViewById<View>(R.id.ll_filter).setOnClickListener { this.popupLayout?.visibility = if (this.popupLayout?.visibility == View.GONE) View.VISIBLE else View.GONE }
        tabLayout = rootView.findViewById(R.id.tabLayout)
        viewPager = rootView.findViewById(R.id.viewPager)
        val filterList = rootView.findViewById<RecyclerView>(R.id.filterList)
        // When the source filter changes, each tab receives the new value through onChangeFrom,
        // and then the popup closes.
        val resourceFromFilter = ResourceFromFilter(filterList, 2).apply {
            setFormChangeLinstener {
                // The cast needs the adapter that initData sets; the listener only fires on user
                // input, which comes after initData has run.
                val adapter = (viewPager.adapter as SimpleFragmentPagerAdapter)
                val count = adapter.getCount()
                for (i in 0 until count) {
                    val fragment = adapter.getItem(i)
                    (fragment as BaseResourceListFragment).onChangeFrom(it)
                }
                onDismissFromFilter()
            }
        }

        // The wrapper is created only if the title bar is found; otherwise knowledgeDataWrapper
        // stays null and the safe calls in onStart and onClickKnowledge do nothing.
        rootView.findViewById<TitleBar>(R.id.titleBar)?.let {
            it.setOnNavigationBackListener {
                onClickKnowledge()
            }
            it.setOnMenuItemClickListener(object : OnMenuItemClickListener {
                override fun onItemClick(p0: View?, menuId: Int) {
                    activity?.startActivity(Intent(activity,CastScreenSetActivity::class.java))
                }
            })
            it.onBlockClick{ onClickKnowledge() }
            knowledgeDataWrapper = KnowledgeDataWrapper(it, 2, {emptyDirectory()}).apply {
                // Every directory change reloads all tabs, and resFilter is called only when
                // isEdit is true.
                setChangeDirectoryListener { isEdit, lastStore, systemCatalog ->
                    onDirectoryChange(systemCatalog,lastStore)
                    if(isEdit) resourceFromFilter.resFilter()
                }
                // A successful load switches to the content frame and may show the guide.
                setLoadSuccess({loadSuccessDirectory(it)})
            }
        }
    }

    private fun initData() {
        val tabTitles = mutableListOf<CharSequence>()
        val tabFragments = mutableListOf<Fragment>()

        tabTitles.add(getString(R.string.prepare_lessons_material))
        tabFragments.add(MaterialFragment.newInstance())

        tabTitles.add(getString(R.string.prepare_lessons_courseware))
        tabFragments.add(CourseWareFragment.newInstance())

        tabTitles.add(getString(R.string.prepare_lessons_exercises))
        tabFragments.add(ExercisesFragment.newInstance())

        tabTitles.add(getString(R.string.prepare_lessons_microVideo))
        tabFragments.add(MicroVideoFragment.newInstance())

        // Removes any BaseResourceListFragment children still held by the child manager, such as
        // ones restored after recreation, so only the instances created above stay attached;
        // commitNow applies this before the adapter is set.
        val fm = childFragmentManager
        val oldFragments = fm.fragments
        for (oldF in oldFragments) {
            // The tab fragments are created and registered once on the adapter here, and every
            // later loop over the tabs reaches them by index through getItem.
            if(oldF is BaseResourceListFragment) childFragmentManager.beginTransaction().remove(oldF).commitNow()
        }

        viewPager.adapter = SimpleFragmentPagerAdapter(fm,tabFragments.toTypedArray(),tabTitles.toTypedArray())

        val classTabLayoutAdapter = ClassTabLayoutAdapter()
        tabLayout.setup(viewPager, classTabLayoutAdapter)
        // A height of 0 hides the selection indicator.
        tabLayout.setSelectedTabIndicatorHeight(0)
        // Selecting or reselecting any tab closes the filter popup.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(p0: TabLayout.Tab?) {
                onDismissFromFilter()
            }

            override fun onTabUnselected(p0: TabLayout.Tab?) {
            }

            override fun onTabSelected(p0: TabLayout.Tab?) {
                onDismissFromFilter()
            }
        })
    }

    override fun onStart() {
        super.onStart()
        // The directory is checked again on every start, including a return from CatalogActivity.
        knowledgeDataWrapper?.checkDirectory()
    }

    private fun onDismissFromFilter() {
        this.popupLayout?.visibility = View.GONE
    }

    /**
     * The ids use !! before toInt, so a null systemId or id throws; the casts assume every tab
     * extends BaseResourceListFragment.
     */
    override fun onDirectoryChange(systemCatalog: LastSelectedCatalogBean,lastStore: SelectedCatalogBean) {
        val adapter = (viewPager.adapter as SimpleFragmentPagerAdapter)
        val count = adapter.getCount()
        for (i in 0 until count) {
            val fragment = adapter.getItem(i)
            (fragment as BaseResourceListFragment)
            .onChangeDirectory(systemCatalog.systemId!!.toInt(),lastStore.id!!.toInt())
        }
    }

    override fun emptyDirectory() {
        // With no directory, the content is hidden and frame 2 is shown.
        frameWrapper.hideContentView()
        frameWrapper.setFrame(2)
    }

    override fun loadSuccessDirectory(systemCatalog: LastSelectedCatalogBean) {
        frameWrapper.setFrame(0)
        showGuide()
    }

    private fun onClickKnowledge() {
        // Read before the popup closes; null means the wrapper is missing or has nothing selected
        // yet.
        val selectedKnowledge = knowledgeDataWrapper?.getSelectedKnowledge()
        onDismissFromFilter()
        activity?.let { c ->
            if (selectedKnowledge == null) {
                ToastCompat.customToast(c, R.string.lesson_knowledge_no_load)
            } else {
                val intent = Intent(c, CatalogActivity::class.java)
                intent.putExtra(CatalogActivity.CATALOG, selectedKnowledge)
                intent.putExtra("activity.task", "knowledge")
                // Uses the fragment's startActivityForResult so that the result arrives in this
                // fragment's onActivityResult.
                startActivityForResult(intent, goKnowledgeDirectory)
            }

        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The result is applied only when the extra is a LastSelectedCatalogBean, whatever the
        // resultCode; null data or a missing extra leaves the catalog unchanged.
        if (requestCode == goKnowledgeDirectory) {
            val tmp = data?.getSerializableExtra(CatalogActivity.CATALOG)
            if(tmp is LastSelectedCatalogBean) knowledgeDataWrapper?.onDirectoryChange(context,tmp)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * In-memory guard that blocks a second bubble in the five seconds before the preference flag
     * is written.
     */
    private var isShowingGuide = false

    //展示引导弹窗
    private fun showGuide() {

        activity?.let { act ->
            val showGuide =
                SharedPrefHelper.getValue(context, "config", "SHOW_GUID_ClASS_TAG", false)
            if (!showGuide && !isShowingGuide) {

                val bubbleConfig = BubbleConfig(0, 3F, Color.LTGRAY, 5F, 5F)

                val view = act.layoutInflater.inflate(R.layout.class_resource_list_guide, null)

                val bubblePopupWindow = BubblePopupWindow(act, view, bubbleConfig)

                // Taps outside the bubble do not dismiss it, so it stays open until the delayed
                // task runs.
                bubblePopupWindow.setOutsideEnable(false)

                // The bubble is anchored to the miracast view found in the activity layout, not in
                // this fragment's view.
                val imageView = act.findViewById<ImageView>(R.id.miracast)

                bubblePopupWindow.show(
                    imageView,
                    4L, 2L,
                    act.resources.getDimensionPixelOffset(R.dimen.dp_29),
                    -act.resources.getDimensionPixelOffset(R.dimen.dp_3)
                )
                isShowingGuide = true
                //延迟隐藏
                view.postDelayed(
                    {
                        // After 5000 ms the flag is written and the bubble dismissed; the flag is
                        // only set here, so the guide returns on a later load if this task never
                        // runs.
                        SharedPrefHelper.setValue(
                            context,
                            "config",
                            "SHOW_GUID_ClASS_TAG",
                            true
                        )
                        bubblePopupWindow.popupWindow?.dismiss()
                    },
                    5000
                )
            }
        }
    }
}
