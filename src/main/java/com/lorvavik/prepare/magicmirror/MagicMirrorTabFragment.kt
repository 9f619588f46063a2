/*
 * Hosts four tabbed sub-pages that all depend on two stored selections, u and k, and lets the user
 * change either one. onCreateView registers with EventBus, and onActivityCreated creates the
 * presenter p and calls loadUK. When that load succeeds, onUKReady stores both values, binds the
 * two header TextViews and builds the pager. When it fails, the error layout is shown with a retry
 * action. Taps on the headers launch selection activities; their results come back through
 * onActivityResult, and EventBus class or group events also replace u. In each case the change is
 * reported through p, and a k change also rebuilds every sub-page.
 */
package com.lorvavik.prepare.magicmirror

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.lorvavik.basic.library.widget.setOnClickListenerPreventFast
import com.lorvavik.phone.commons.views.OkErrorView
import com.lorvavik.phone.commons.views.fragment.WrapFragment
import com.lorvavik.phone.commons.widgets.Ext
import com.lorvavik.phone.commons.widgets.dialogutil.dismissLoading
import com.lorvavik.phone.commons.widgets.dialogutil.showLoading
import com.lorvavik.prepare.R
import com.lorvavik.prepare.beans.LastSelectedCatalogBean
import com.lorvavik.prepare.catalog.view.FlutterKSelectListActivity
import com.lorvavik.prepare.commons.MainTabHelper
import com.lorvavik.prepare.commons.toastOnNetworkError
import com.lorvavik.prepare.magicmirror.bean.MirrorLastUResp
import com.lorvavik.prepare.magicmirror.bean.UMineClassBean
import com.lorvavik.prepare.magicmirror.bean.UMineGoupBean
import com.lorvavik.prepare.magicmirror.bean.UStudentBean
import com.lorvavik.prepare.magicmirror.dat.MSelectedResources
import com.lorvavik.prepare.magicmirror.event.NotifySelectUMineClassEvent
import com.lorvavik.prepare.magicmirror.event.NotifySelectUMineGroupEvent
import com.lorvavik.prepare.magicmirror.widget.MirrorViewPager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MagicMirrorTabFragment : Fragment() {

    //标签
    private val tabTitles = arrayOf("课件","习题","微课","课程包")
    /**
     * Parallel to tabTitles by index, so tab 2 gets ID 4 and tab 3 gets ID 3. refreshSubFragments
     * copies the value at each position into the matching child.
     */
    private val tabTitleIDs = arrayOf(1,2,4,3)
    /**
     * The four wrapper instances are created once and never replaced. refreshSubFragments swaps
     * only their children, so the adapter always returns the same wrappers.
     */
    private val fragments = arrayOf(WrapFragment(),WrapFragment(),WrapFragment(),WrapFragment())

    //子tab部分。
    private var u:MirrorLastUResp.MirrorLastUBean? = null
    private val requestCodeU = 9977
    /**
     * This is a custom result code, distinct from RESULT_OK (-1). onUResult reads it as a request
     * to continue into student selection.
     */
    private val resultCodeU = 9966
    private var k:LastSelectedCatalogBean? = null
    private val requestCodeK = 9988

    /**
     * Stays null until onActivityCreated, and every use goes through ?., so calls made earlier do
     * nothing.
     */
    private var p:MagicMirrorTabP? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Paired with the unregister in onDestroyView, so subscribers only run while a view exists
        // and their view!! accesses find one.
        EventBus.getDefault().register(this)
        return inflater.inflate(R.layout.fragment_tab_magicmirror,container,false)
    }

    /**
     * Click listeners call these getters at tap time, so they see the current values rather than
     * the ones captured when the listener was set.
     */
    fun getU():MirrorLastUResp.MirrorLastUBean? = u
    fun getK():LastSelectedCatalogBean? = k
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (null != view)Ext.showOneChild(view!!,this.view!!.findViewById(R.id.loading))
        // Retry repeats the same loading switch and reload that onActivityCreated performs.
        this.view!!.findViewById<OkErrorView>(R.id.errorLayout).addRetryClickListener {
            if (null != view)Ext.showOneChild(view!!,this.view!!.findViewById(R.id.loading))
            p?.loadUK()
        }

        p = MagicMirrorTabP()
        p?.view = object : MagicMirrorTabView {
            override fun onUKLoaded(u: MirrorLastUResp.MirrorLastUBean?, k: LastSelectedCatalogBean?) = onUKReady(u,k)
            // The error code and message are ignored; only the error layout is shown.
            override fun onUKError(code: Int?, msg: String?) {
                if (null != view)Ext.showOneChild(view!!,this@MagicMirrorTabFragment.view!!.findViewById(R.id.errorLayout))
            }
        }
        p?.loadUK()
    }

    /**
     * Magic Mirror加载上次选择的U和K成功
     */
    private fun onUKReady(u:MirrorLastUResp.MirrorLastUBean?, k:LastSelectedCatalogBean?){
        // Drops a load result that arrives after the host activity is gone or finishing.
        if(null == activity || activity?.isFinishing!!)return
        if (null != view)Ext.showOneChild(view!!,this@MagicMirrorTabFragment.view!!.findViewById(R.id.dataLayout))
        this.u = u
        this.k = k
        // The fields are assigned first because makeSubPage, through refreshSubFragments, copies
        // this.u and this.k into each new child.
        setU(u)
        setK()
        makeSubPage()
        MainTabHelper.makeTab(this.view!!.findViewById(R.id.viewPager), tabTitles,this.view!!.findViewById(R.id.tabLayout))
    }
    /**
     * 设置U的显示，无论是班级还是学生，都是这个TextView显示。
     */
    private fun setU(u:MirrorLastUResp.MirrorLastUBean?){
        val metric = resources.displayMetrics
        // The class label may take 40% of the space left after 105dp. For example, a 1080px screen
        // where dp2px(105) gives 315 leaves 765px, so the maximum width is 306px.
        val width = metric.widthPixels - Ext.dp2px(105)
        this.view!!.findViewById<TextView>(R.id.classText).maxWidth = (width * 0.4f).toInt()
        this.view!!.findViewById<TextView>(R.id.classText).text = u?.name?: "选择学生"
        this.view!!.findViewById<TextView>(R.id.classText).setOnClickListenerPreventFast {
            if (null == getU()){
                onUEmptyClick()
            }else{
                launchUSelectedPage(getU())
            }
        }
    }
    /**
     * Magic Mirror的上次记住的U为空时，点击进入班级选择或者学生选择时候，需要转菊花
     */
    private fun onUEmptyClick(){
        activity?.showLoading()
        // The loading dialog is dismissed in both the success and the error callback.
        p?.loadLastU({
            activity?.dismissLoading()
            if (null == it){
                //没有上次选择的U，弹窗告知
                MainTabHelper.alertNoU(activity,true)
            }else{
                // A found value is adopted and reported before the page opens, so the header keeps
                // it even if the user backs out.
                onUSelectedChanged(it)
                launchUSelectedPage(it)
            }
        }, { code, message ->
            activity?.dismissLoading()
            toastOnNetworkError(message)
        })
    }
    /**
     * 进入班级和学生选择页面，翻译首页以及当前U切换，需要用到。为了结构清晰，集中在此处处理。
     */
    private fun launchUSelectedPage(u:MirrorLastUResp.MirrorLastUBean?){
        // Only the types CLASS_STUDY, CLASS_WORK, STUDENT and GROUP launch a page. Any other type,
        // or a null u, does nothing. The u!! calls are reached only after a type string has
        // matched.
        when(u?.type){
            "CLASS_STUDY","CLASS_WORK"->{
                val classBean = UMineClassBean()
                classBean.classId = u!!.classId
                classBean.type = u.type
                FlutterUSelectMineClassActivity.launch(this, classBean,requestCodeU)
            }
            "STUDENT"->{
                val bean = UStudentBean()
                bean.classIds = u!!.classIds
                bean.studentId = u.studentId
                bean.type = u.type
                FlutterUSeclectStudentActivity.launch(this,bean,requestCodeU)
            }
            "GROUP"->{
                val bean = UMineGoupBean()
                bean.classId = u!!.classId
                // The group ID travels in the bean's id field.
                bean.id = u.groupId
                bean.type = u.type
                FlutterUSelectMineGroupActivity.launch(this,bean,requestCodeU)
            }
        }
    }

    /**
     * 方法： U切换了，触发事件
     */
    private fun onUSelectedChanged(u:MirrorLastUResp.MirrorLastUBean){
        // Unlike onKSelectedChanged, this does not rebuild the sub-fragments, so existing children
        // keep the u they were created with.
        this.u = u
        this.view!!.findViewById<TextView>(R.id.classText).text = u.name ?: "选择学生"
        //上报本次选择到服务器
        p?.reportLastU(u)
    }

    /**
     * 设置K的显示，目录是章、节、三级
     */
    private fun setK(){
        // Shows the name at the deepest level whose name is set. For a k with only two levels of
        // children, the third-level lookup is null and the second level's name is used. A null
        // name at a deeper level also falls back to the shallower one.
        this.view!!.findViewById<TextView>(R.id.subjectText).text = k?.children?.children?.children?.name
                ?: k?.children?.children?.name ?: k?.children?.name ?: "选择知识点"
        this.view!!.findViewById<TextView>(R.id.subjectText).setOnClickListenerPreventFast {
            if (null == getK()){
                onKEmptyClick()
            }else{
                FlutterKSelectListActivity.launch(this,getK(), requestCodeK)
            }
        }
    }
    /**
     * Magic Miror的上一次选择的K为空，点击进入学段选择时候，需要转菊花
     */
    private fun onKEmptyClick(){
        activity?.showLoading()
        // Mirrors onUEmptyClick: the loading dialog is shown before the async load and dismissed
        // in both callbacks.
        p?.loadLastK({
            activity?.dismissLoading()
            if (null == it){
                MainTabHelper.alertNoK(activity)
            }else{
                onKSelectedChanged(it)
                FlutterKSelectListActivity.launch(this,it,requestCodeK)
            }
        }, { code, message ->
            activity?.dismissLoading()
            toastOnNetworkError(message)
        })
    }

    /**
     * 创建子Fragment。
     */
    private fun makeSubPage(){
        // Children must exist before the adapter is set, because getItem returns the wrappers
        // immediately.
        refreshSubFragments()
        // A limit of four with four pages keeps every page alive, so switching tabs never
        // recreates a wrapper.
        this.view!!.findViewById<MirrorViewPager>(R.id.viewPager).offscreenPageLimit = tabTitles.size
        this.view!!.findViewById<MirrorViewPager>(R.id.viewPager).adapter = object : FragmentStatePagerAdapter(childFragmentManager){
            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getCount(): Int {
                return fragments.size
            }

        }
        this.view!!.findViewById<MirrorViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // onPageSelected does not fire for the initial page, which is why the first child is
            // started explicitly after the listener is added.
            override fun onPageSelected(position: Int) {
                (fragments[position].getChild() as MagicMirrorSubFragment).start()
            }
        })
        (fragments[0].getChild() as MagicMirrorSubFragment).start()
    }

    /**
     * Each wrapper is a distinct instance and Fragment equality is identity, so indexOf gives
     * positions 0 to 3 and the right tab ID.
     */
    private fun refreshSubFragments(){
        fragments.forEach {
            val sub = MagicMirrorSubFragment()
            sub.k = k
            sub.u = u
            sub.tabID = tabTitleIDs[fragments.indexOf(it)]
            it.setChild(sub)
        }
    }

    /**
     * 方法： K切换了，触发事件
     */
    private fun onKSelectedChanged(k:LastSelectedCatalogBean){
        // The order matters: the new k is stored, shown and reported, fresh children are built
        // from it, the shared selection is cleared, and then only the visible page is started. The
        // other pages start when they are selected.
        this.k = k
        setK()

        //上报本次选择到服务器
        p?.reportLastK(k)

        refreshSubFragments()
        MSelectedResources.clear()
        //触发当前Fragment重新加载数据
        val currentFragment = fragments[this.view!!.findViewById<MirrorViewPager>(R.id.viewPager).currentItem]
        (currentFragment.getChild() as MagicMirrorSubFragment).start()
    }
    /**
     * RESULT_OK carries the chosen bean under "data". A missing extra, or a bean of any other
     * type, leaves u unchanged.
     */
    private fun onUResult(requestCode:Int, resultCode:Int, data:Intent?){
        //返回码是-1时为选中的U，返回码是9966时需要继续进入学生选择页面
        if (resultCode == Activity.RESULT_OK){
            val bean = data?.getSerializableExtra("data") ?: return
            var u:MirrorLastUResp.MirrorLastUBean? = null
            if (bean is UStudentBean){
                u = MirrorLastUResp.MirrorLastUBean()
                u.name = bean.name
                u.classIds = bean.classIds
                u.studentId = bean.studentId as Long
                u.type = bean.type
            }else if (bean is UMineClassBean){
                u = MirrorLastUResp.MirrorLastUBean()
                u.name = bean.className
                u.classId = bean.classId as Long
                u.studentNumber = bean.studentSize
                u.type = bean.type
            }else if (bean is UMineGoupBean){
                u = MirrorLastUResp.MirrorLastUBean()
                u.groupId = bean.id
                u.name = bean.name
                u.classId = bean.classId as Long
                u.studentNumber = bean.studentCount
                u.type = bean.type
            }
            if (null != u){
                onUSelectedChanged(u)
            }
        }else if (resultCode == resultCodeU && null != data){
            //继续进入学生选择页面
            val bean = data.getSerializableExtra("data") ?: return
            // For a class or group result, student selection opens with an empty UStudentBean plus
            // that bean. It reuses requestCodeU, so its result comes back here. Any other bean
            // type is ignored.
            when(bean){
                is UMineClassBean-> FlutterUSeclectStudentActivity.launch(this, UStudentBean(), bean,requestCodeU)
                is UMineGoupBean-> FlutterUSeclectStudentActivity.launch(this, UStudentBean(), bean,requestCodeU)
            }
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Routes by request code only; result codes are interpreted by parseResult and onUResult.
        if (requestCode == requestCodeK){
            // A null parse result leaves k unchanged.
            val catalog = FlutterKSelectListActivity.parseResult(resultCode,data) ?: return
            onKSelectedChanged(catalog)
        }else if (requestCode == requestCodeU){
            onUResult(requestCode,resultCode,data)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregistering here ends event delivery once the view is gone.
        EventBus.getDefault().unregister(this)
        p?.destroy()
    }
    @Subscribe
    fun handleNotifySelectUMineClassEvent(event:NotifySelectUMineClassEvent){
        // Builds u the same way the class branch of onUResult does.
        val bean = event.data ?: return
        val u = MirrorLastUResp.MirrorLastUBean()
        u.name = bean.className
        u.classId = bean.classId as Long
        u.studentNumber = bean.studentSize
        u.type = bean.type
        onUSelectedChanged(u)
    }
    @Subscribe
    fun handleNotifySelectUMineGroupEvent(event:NotifySelectUMineGroupEvent){
        // Builds u the same way the group branch of onUResult does, including groupId taken from
        // id.
        val bean = event.data ?: return
        val u = MirrorLastUResp.MirrorLastUBean()
        u.groupId = bean.id
        u.name = bean.name
        u.classId = bean.classId as Long
        u.studentNumber = bean.studentCount
        u.type = bean.type
        onUSelectedChanged(u)
    }
}
