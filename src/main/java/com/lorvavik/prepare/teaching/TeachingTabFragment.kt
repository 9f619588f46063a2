/*
 * Hosts a teaching tab that lets the user pick a class and a knowledge point, then shows five
 * paged lists filtered by both. TeachingTabP loads the default subject and class list. Its
 * onSuccess callback calls showDataLayout, which sets the two selector labels and builds the pager
 * and tabs. Picks made in the Flutter selection screens come back through onActivityResult.
 * onSelectedChanged then updates the labels and replaces the child of each of the five
 * WrapFragment pages, whose order matches titles and titleIDs.
 */
package com.lorvavik.prepare.teaching

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.lorvavik.phone.commons.views.fragment.WrapFragment
import com.lorvavik.phone.commons.widgets.Ext
import com.lorvavik.phone.commons.widgets.dialogutil.dismissLoading
import com.lorvavik.phone.commons.widgets.dialogutil.showLoading
import com.lorvavik.prepare.R
import com.lorvavik.prepare.beans.LastSelectedCatalogBean
import com.lorvavik.prepare.beans.PublishTargetBean
import com.lorvavik.prepare.catalog.beans.UItem
import com.lorvavik.prepare.catalog.view.FlutterKSelectListActivity
import com.lorvavik.prepare.catalog.view.FlutterUSelectListActivity
import com.lorvavik.prepare.commons.MainTabHelper
import com.lorvavik.prepare.commons.toastOnNetworkError
import com.lorvavik.prepare.teaching.bean.TeachPublishReqBean
import com.lorvavik.prepare.teaching.sub.BaseTeachSubEmptyFragment
import com.lorvavik.prepare.teaching.sub.BaseTeachSubFragment
import kotlinx.android.synthetic.main.fragment_tab_teaching.view.*

class TeachingTabFragment : Fragment() {

    // Stays null until a subject is loaded or picked, and then only a non-null result replaces it;
    // while either selection is null the pages show BaseTeachSubEmptyFragment.
    private var selectedSubject: LastSelectedCatalogBean? = null
    private var selectedClass: PublishTargetBean? = null
    private var p: TeachingTabP? = null

    private val titles = arrayOf("全部", "预习", "课程", "作业", "测评")
    // Parallel to titles: the value at the same index becomes the sceneType of that page's request
    // in getSubFragment.
    private val titleIDs = arrayOf(0, 8, 1, 6, 7)
    // The pager adapter always hands out these same five wrappers, so changing content means
    // calling setChild on them, not replacing the adapter.
    private val fragments =
            arrayOf(WrapFragment(), WrapFragment(), WrapFragment(), WrapFragment(), WrapFragment())

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_tab_teaching, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Ext.showOneChild(requireView(), requireView().loading)
        requireView().errorLayout.addRetryClickListener {
            Ext.showOneChild(requireView(), requireView().loading)
            p?.loadData()
        }

        p = TeachingTabP()
        p?.view = object : TeachingTabView {
            override fun onError(code: Int?, msg: String?) {
                Ext.showOneChild(requireView(), requireView().errorLayout)
            }

            override fun onSuccess(
                subject: LastSelectedCatalogBean?,
                classList: List<PublishTargetBean>
            ) {
                // The result can arrive after the host activity has begun finishing, so the layout
                // is built only while it is still alive.
                if (activity != null && !activity!!.isFinishing) {
                    showDataLayout(subject, classList)
                }
            }
        }
        p?.loadData()
    }

    private fun showDataLayout(
        subject: LastSelectedCatalogBean?,
        classList: List<PublishTargetBean>
    ) {
        Ext.showOneChild(requireView(), requireView().dataLayout)
        // The first class in the list becomes the default, or none if the list is empty.
        this.selectedClass = if (classList.isEmpty()) null else classList[0]
        this.selectedSubject = subject
        setClassText(if (classList.isEmpty()) null else classList[0].targetName)
        setSubjectText(if (subject == null) null else p!!.getShownSubjectText(subject))
        // The pager must have its adapter before setTabLayout binds the tab strip and indicator to
        // it.
        setViewPager()
        setTabLayout()
    }

    private val requestCodeClass = 7777
    private fun setClassText(text: String?) {
        val shownText = text ?: "选择班级"
        // Caps the class label at 40% of the screen width minus 105dp; for example, on a 1080px
        // screen where Ext.dp2px(105) returns 315, the cap is (1080 − 315) × 0.4 = 306px.
        val maxTextWidth = resources.displayMetrics.widthPixels - Ext.dp2px(105)
        requireView().classText.maxWidth = (maxTextWidth * 0.4f).toInt()
        requireView().classText.text = shownText

        requireView().classText.setOnClickListener {
            if (activity == null || activity!!.isFinishing) {
                return@setOnClickListener
            }

            // text is captured when the listener is made, and setClassText replaces the listener
            // on every call, so this branch follows the label as last set.
            if (text == null) { // 选择班级按钮
                // 弹出Loading 并加载班级
                activity?.showLoading()
                p?.loadClass({ checkRole ->
                    activity?.dismissLoading()
                    // A null role result shows the no-class alert instead of opening the picker.
                    if (checkRole == null) {
                        MainTabHelper.alertNoU(activity, false)
                    } else {
                        try {
                            // An empty UItem opens the picker with nothing preselected; any throw
                            // from the launch is swallowed, so the tap does nothing.
                            FlutterUSelectListActivity.launch(this, UItem(), requestCodeClass)
                        } catch (t: Throwable) {
                        }
                    }
                }, { code, msg ->
                    activity?.dismissLoading()
                    toastOnNetworkError(msg)
                })
            } else { // 已选择班级
                if (selectedClass != null) { // 不为null不会显示选择班级按钮
                    try {
                        // 选择另一个班级
                        FlutterUSelectListActivity.launch(this, UItem().also {
                            // Converts the stored String id and Long type into UItem's Long and
                            // Int fields; onActivityResult converts them back the other way.
                            it.targetId = selectedClass!!.targetId!!.toLong()
                            it.targetName = selectedClass!!.targetName
                            it.targetType = selectedClass!!.targetType!!.toInt()
                        }, requestCodeClass)
                    } catch (t: Throwable) {
                    }
                }
            }
        }
    }

    private fun setSubjectText(text: String?) {
        requireView().subjectText.text = text ?: "选择知识点"

        requireView().subjectText.setOnClickListener {
            // Without a loaded subject the picker cannot be seeded, so the no-knowledge-point
            // alert is shown instead.
            if (selectedSubject != null) {
                try {
                    FlutterKSelectListActivity.launch(this, selectedSubject!!, requestCodeSubject)
                } catch (t: Throwable) {
                }
            } else {
                MainTabHelper.alertNoK(activity)
            }
        }
    }

    private fun setViewPager() {
        // Keeps all five pages alive, so switching tabs does not destroy the children.
        requireView().viewPager.offscreenPageLimit = titles.size
        if (selectedClass == null || selectedSubject == null) {
            fragments.forEach {
                it.setChild(BaseTeachSubEmptyFragment())
            }
        } else {
            fragments.forEachIndexed { index, f -> f.setChild(getSubFragment(index)) }
        }
        (fragments[requireView().viewPager.currentItem].getChild() as? BaseTeachSubFragment)?.notifyLoadData()

        requireView().viewPager.adapter =
                object : FragmentPagerAdapter(childFragmentManager) {
                    override fun getItem(position: Int): Fragment {
                        return fragments[position]
                    }

                    override fun getCount(): Int {
                        return titles.size
                    }
                }
        requireView().viewPager.addOnPageChangeListener(object :
                ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            // Loads the newly selected page's data lazily; a failure in the child is caught and
            // ignored.
            override fun onPageSelected(position: Int) {
                try {
                    (fragments[position].getChild() as? BaseTeachSubFragment)?.notifyLoadData()
                } catch (t: Throwable) {

                }
            }
        })
    }

    private fun setTabLayout() {
        val selectedColor = ResourcesCompat.getColor(this.resources, R.color.color_0082FF, null)
        val unSelectedColor = Color.parseColor("#444444")
        requireView().tabLayout
            .setup(
                requireView().viewPager,
                titles,
                { _, _ -> },
                { tv, selected ->
                    tv.setTextColor(if (selected) selectedColor else unSelectedColor)
                    // The selected tab is drawn larger and bold, and the others return to 16 and
                    // the default typeface.
                    tv.textSize = if (selected) 18F else 16F
                    tv.typeface = if (selected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
                }
            ) { indicator ->
                indicator.setup(
                    requireView().viewPager,
                    titles.size,
                    selectedColor,
                    Ext.dp2px(27)
                )
                // indicator height
                Ext.dp2px(2)
            }
    }

    // Differs from requestCodeClass (7777), so onActivityResult can tell which picker returned.
    private val requestCodeSubject = 7778
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == requestCodeSubject) {
            // Only a non-null parsed result updates the selection; otherwise the previous choice
            // stays.
            FlutterKSelectListActivity.parseResult(resultCode, data)?.let {
                selectedSubject = it
                onSelectedChanged()
            }
        } else if (requestCode == requestCodeClass) {
            FlutterUSelectListActivity.parseResult(resultCode, data)?.let {
                // Builds a new PublishTargetBean from the returned UItem, turning the Long id into
                // a String and the Int type into a Long.
                selectedClass = PublishTargetBean().also { bean: PublishTargetBean ->
                    bean.targetId = it.targetId.toString()
                    bean.targetName = it.targetName
                    bean.targetType = it.targetType.toLong()
                }
                onSelectedChanged()
            }
        }
    }

    private fun onSelectedChanged() {
        // Needs the presenter for getShownSubjectText, so a result that arrives before
        // onActivityCreated has set p is ignored.
        if (p == null) {
            return
        }

        setClassText(if (selectedClass == null) null else selectedClass!!.targetName)
        setSubjectText(if (selectedSubject == null) null else p!!.getShownSubjectText(selectedSubject!!))
        // Pages are rebuilt only when both selections exist; otherwise the labels change but the
        // current children stay.
        if (selectedClass != null && selectedSubject != null) {
            fragments.forEachIndexed { index, f -> f.setChild(getSubFragment(index)) }
            (fragments[requireView().viewPager.currentItem].getChild() as? BaseTeachSubFragment)?.notifyLoadData()
        }
    }

    private fun getSubFragment(index: Int): Fragment {
        return BaseTeachSubFragment.newInstance(TeachPublishReqBean().also {
            it.sceneType = titleIDs[index]
            // Each knowledge level is one step deeper in the children chain. A missing level
            // leaves that id and all deeper ones null.
            it.firstKnowledgeId = selectedSubject?.children?.id
            it.secondtKnowledgeId = selectedSubject?.children?.children?.id
            it.thirdKnowledgeId = selectedSubject?.children?.children?.children?.id
            it.systemId = selectedSubject?.systemId
            it.targetId = selectedClass?.targetId
            // With no class selected, targetType falls back to 0.
            it.targetType = selectedClass?.targetType?.toInt() ?: 0
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the presenter's reference to the anonymous view, which captures this fragment,
        // once the fragment is destroyed.
        p?.view = null
    }
}
