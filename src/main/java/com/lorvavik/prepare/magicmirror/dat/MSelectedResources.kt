/*
 * Keeps a list of selected resources for each open magic-mirror activity, capped at max, and acts
 * as the go-between for the views that show the selection. A page-state listener creates an empty
 * list when a marked activity is created and drops it when the activity is destroyed; the latest
 * created one becomes the current activity. Add, remove, clear and the queries work only on the
 * current activity's list. They return a neutral value when that activity is gone, finishing or
 * has no list, and changes that alter the list call notifyUI on each bound PublishResourceItem.
 */
package com.lorvavik.prepare.magicmirror.dat

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import com.lorvavik.basic.library.activities.MyActivities
import com.lorvavik.basic.library.activities.PageState
import com.lorvavik.basic.library.activities.PageStateChangedListener
import com.lorvavik.prepare.beans.LastSelectedCatalogBean
import com.lorvavik.prepare.magicmirror.MagicMirrorTabFragment
import com.lorvavik.prepare.magicmirror.bean.MirrorLastUResp
import com.lorvavik.prepare.magicmirror.bean.MirrorResListResp
import com.lorvavik.prepare.magicmirror.widget.PublishResourceItem
import java.lang.ref.WeakReference
import java.util.HashSet
import java.util.WeakHashMap

/*
*  这里用于管理魔镜系列筛选资源的选中事件管理，简单理解就是选中资源保存在这里…..
*  不过，目前充当了一个中介的作用
 */
object MSelectedResources {

    /**
     * Weak keys let a destroyed activity's list be collected even if the destroy callback is
     * missed; each value holds the selections in insertion order.
     */
    private val resources = WeakHashMap<Activity, MutableList<MirrorResListResp.ResourceInfo>>()

    /**
     * Upper bound on the size of one activity's list, checked in add before anything is inserted.
     */
    val max = 20

    //绑定的view
    private val bindViewList = HashSet<PublishResourceItem>(4)

    /**
     * Points to the most recently created marked activity; it is not cleared on destroy, so later
     * calls find no map entry and return early.
     */
    private var currentActivity : WeakReference<Activity> ?= null

    /*
    *  标记该Activity是MagicMirror頁面
    * */
    interface MagicMirrorMainActivitySign

    /**
     * Registers for future page changes, then seeds entries for marked activities that already
     * exist when the object is first used, so a current activity is set even if it was created
     * earlier.
     */
    init {
        MyActivities.addListener(object : PageStateChangedListener{
            override fun onChanged(activity: Activity, newState: PageState) {
                if(newState == PageState.Destroyed && activity is MagicMirrorMainActivitySign) {
                    resources.remove(activity)
                }else if(newState == PageState.Created && activity is MagicMirrorMainActivitySign) {
                    // A recreated activity starts with an empty selection, replacing any earlier
                    // list.
                    resources[activity] = arrayListOf()
                    currentActivity = WeakReference(activity)
                }
            }
        })
        MyActivities.all()?.forEach {
            if(it is MagicMirrorMainActivitySign){
                resources[it] = arrayListOf()
                currentActivity = WeakReference(it)
            }
        }
    }

    /**
     * 添加列表，存在的不允许重复，總的選擇額不能超過{@link MSelectedResources#max }
     * @overflow 超出總數量的處理函數
     * @return 是否成功
     * */
    fun add(infoList : List<MirrorResListResp.ResourceInfo>, overflow : () -> Unit) : Boolean {
        val currentActivity = currentActivity?.get() ?: return false
        if(currentActivity.isFinishing) {
            return false
        }
        // The lookup chain (current activity exists, is not finishing, has a list) repeats in each
        // public method; failing any step returns false here without calling overflow.
        val resources = resources[currentActivity] ?: return false
        //copy
        val ccInfoList = ArrayList<MirrorResListResp.ResourceInfo>(infoList)
        //重複則移除
        duplicateRemoval(resources, ccInfoList)
        //沒有好加
        if(ccInfoList.isEmpty()){
            // Everything offered was already selected, which counts as success and does not notify
            // views.
            return true
        }
        //過多溢出
        if(resources.size + ccInfoList.size > MSelectedResources.max){
            // All-or-nothing: with 18 selected and 3 new items after duplicates are dropped, 18 +
            // 3 = 21 > 20, so overflow runs and none of the 3 are added.
            overflow.invoke()
            return false
        }
        resources.addAll(ccInfoList)
        notifyBindViews()
        return true
    }

    /**
     * Strips from target each item whose resId already appears in base; matching is by resId only,
     * not object equality.
     */
    private fun duplicateRemoval(base : List<MirrorResListResp.ResourceInfo>,
                                 target :MutableList<MirrorResListResp.ResourceInfo>){
        val temp = ArrayList<MirrorResListResp.ResourceInfo>()
        target.forEach {
            if(contain(it.resId, base)){
                temp.add(it)
            }
        }
        // Collecting first and removing afterwards avoids changing target while iterating it.
        target.removeAll(temp)
    }

    /**
     * Linear scan by resId; an empty list gives false.
     */
    private fun contain(id : Long, list: List<MirrorResListResp.ResourceInfo>) : Boolean {
        list.forEach {
            if(it.resId == id){
                return true
            }
        }
        return false
    }

    /**
     * 添加单个
     * @return 是否成功
     * */
    fun add(info :MirrorResListResp.ResourceInfo, overflow : () -> Unit): Boolean {
        // Wraps the single item so it goes through the same duplicate and limit checks as the list
        // version.
        val data = ArrayList<MirrorResListResp.ResourceInfo>(1)
        data.add(info)
        return add(data, overflow)
    }

    /**
     * 根据id移除
     * */
    fun remove(id : Long) {
        val data = ArrayList<Long>(1)
        data.add(id)
        remove(data)
    }

    /**
     * 移除多个
     * */
    fun remove(ids : List<Long>) {
        // Empty ids return before the activity lookup, so no view is notified.
        if(ids.isEmpty()){
            return
        }
        val currentActivity = currentActivity?.get() ?: return
        if(currentActivity.isFinishing) {
            return
        }
        val resources = resources[currentActivity] ?: return
        // The size before removal lets views be notified only if at least one id matched.
        val size = resources.size
        val tempList = ArrayList<MirrorResListResp.ResourceInfo>(ids.size)
        resources.forEach {
            if(ids.contains(it.resId)){
                tempList.add(it)
            }
        }
        resources.removeAll(tempList)
        if(size > resources.size){
            notifyBindViews()
        }
    }

    /**
     * 根据id判断是否已经选择
     * */
    fun selected(id : Long) : Boolean {
        val currentActivity = currentActivity?.get() ?: return false
        if(currentActivity.isFinishing) {
            return false
        }
        val resources = resources[currentActivity] ?: return false
        resources.forEach {
            if(it.resId == id){
                return true
            }
        }
        return false
    }


    /**
     * 批量检查是否被选择
     * */
    fun packageSelected(subList : List<MirrorResListResp.ResourceInfo>?): Boolean {
        // A null or empty group counts as not selected rather than as trivially selected.
        if(subList.isNullOrEmpty()){
            return false
        }
        // True only if every item's resId is in the current selection; each check repeats the full
        // lookup inside selected.
        subList.forEach {
            if(!selected(it.resId)){
                return false
            }
        }
        return true
    }

    //清空
    fun clear(){
        val currentActivity = currentActivity?.get() ?: return
        if(currentActivity.isFinishing) {
            return
        }
        val resources = resources[currentActivity] ?: return
        resources.clear()
        // Views are notified even when the list was already empty.
        notifyBindViews()
    }

    //當前選擇的數量
    fun count():Int {
        val currentActivity = currentActivity?.get() ?: return 0
        if(currentActivity.isFinishing) {
            return 0
        }
        val resources = resources[currentActivity] ?: return 0
        return resources.size
    }

    fun allSelectedRes() : List<MirrorResListResp.ResourceInfo>? {
        val currentActivity = currentActivity?.get() ?: return null
        if(currentActivity.isFinishing) {
            return null
        }
        val resources = resources[currentActivity] ?: return null
        // Returns a copy so callers cannot change the stored selection; null, not an empty list,
        // means there is no usable current activity.
        return ArrayList(resources)
    }

    //从魔镜页面中已创建视图的tab fragment获取u
    val u : MirrorLastUResp.MirrorLastUBean? get() {
        // Searches all activities, not just the current one, and returns the result from the first
        // marked activity holding a MagicMirrorTabFragment whose view exists.
        MyActivities.all()?.forEach {
            if(it is MagicMirrorMainActivitySign){
                // The cast requires every marked activity to be an AppCompatActivity.
                val fragmentManager = (it as AppCompatActivity).supportFragmentManager
                fragmentManager.fragments.forEach {subFragment ->
                    if(subFragment is MagicMirrorTabFragment) {
                        // Fragments without a view are skipped, so the first one with a created
                        // view decides the result.
                        if(subFragment.view != null){
                            return subFragment.getU()
                        }
                    }
                }
            }
        }
        return null
    }

    //从魔镜页面中已创建视图的tab fragment获取k
    val k : LastSelectedCatalogBean? get() {
        // Same search as u, returning getK from the first matching fragment with a view.
        MyActivities.all()?.forEach {
            if(it is MagicMirrorMainActivitySign){
                val fragmentManager = (it as AppCompatActivity).supportFragmentManager
                fragmentManager.fragments.forEach {subFragment ->
                    if(subFragment is MagicMirrorTabFragment) {
                        if(subFragment.view != null){
                            return subFragment.getK()
                        }
                    }
                }
            }
        }
        return null
    }


    //绑定view
    fun bindView(view : PublishResourceItem) {
        // Bound views are held strongly in a set, so a view stays registered until unbindView is
        // called; binding twice has no extra effect.
        bindViewList.add(view)
    }

    //解绑view
    fun unbindView(view : PublishResourceItem) {
        bindViewList.remove(view)
    }

    //通知view相关变动
    private fun notifyBindViews(){
        // Calls each bound view on the caller's thread, in the set's iteration order.
        bindViewList.forEach {
            it.notifyUI()
        }
    }


}
