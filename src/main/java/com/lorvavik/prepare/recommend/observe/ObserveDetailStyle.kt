/*
 * Supplies the title bar for the classroom-observation resource detail screen and lets the user
 * toggle its favorite state. The detail manager hands it the resource through setDetail, the click
 * listeners through setTitleClick and the initial favorite state through setIsFavorite, then calls
 * getTitleView to inflate the bar. A favorite click sends a request through FavoritePresenter
 * under fOkGoTag, and the FavoriteResUI callbacks either refresh the label or show a toast.
 * Leaving through the navigation button or the back key returns resId and isFavorite as the
 * activity result.
 */
package com.lorvavik.prepare.recommend.observe

import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.lzy.okgo.OkGo
import com.lorvavik.okaytitlebar.TitleBar
import com.lorvavik.phone.commons.account.AccountManger
import com.lorvavik.phone.commons.resource.DetailManger
import com.lorvavik.phone.commons.resource.beans.Resource
import com.lorvavik.prepare.R
import com.lorvavik.prepare.beans.LastSelectedCatalogBean
import com.lorvavik.prepare.beans.SelectedCatalogBean
import com.lorvavik.prepare.commons.KnowledgeLocalModel
import com.lorvavik.teacher.phone.widgets.library.toast.ToastCompat

/**
 * description: 课堂观察资源详情title
 **/
class ObserveDetailStyle : DetailManger.IDetailViewStyle, FavoriteResUI {
    /**
     * Set in getTitleView and used only to show toasts in the failure callbacks, so those are
     * skipped if the view was never built.
     */
    private var activity: Activity? = null
    /**
     * Loaded on the first favorite click and cached for later clicks.
     */
    private var lastKnowledgeCatalog: LastSelectedCatalogBean? = null
    private var resource: Resource? = null
    private var liftClickListener: (View) -> Unit = {}
    private var titleClickListener: (View) -> Unit = {}
    private var rightClickListener: (View) -> Unit = {}
    private var titleName: String? = null
    private var resId: String? = null // 资源的ID
    private var resType: Int? = null // 资源的类型
    /**
     * Starts false until setIsFavorite or favoriteSuccess changes it, and is what finishActivity
     * reports back.
     */
    private var isFavorite = false
    private var titleBar: TitleBar? = null
    private var favoriteTv: TextView? = null

    private var favoritePresenter = FavoritePresenter().apply { setUI(this@ObserveDetailStyle) }
    private val fOkGoTag = "f_ok_go_tag"

    override fun setDetail(id: String, data: Resource) {
        this.resource = data
    }

    override fun setTitleClick(
        liftClickListener: (view: View) -> Unit, //返回
        titleClickListener: (view: View) -> Unit,
        rightClickListener: (view: View) -> Unit  //收藏
    ) {
        this.liftClickListener = liftClickListener
        this.titleClickListener = titleClickListener
        this.rightClickListener = rightClickListener
    }

    override fun getTitleView(activity: Activity, parent: ViewGroup): View {
        this.activity = activity
        val view = activity.layoutInflater.inflate(R.layout.layout_observe_resource_detail_title, parent, true)
        val titleBar = view.findViewById<TitleBar>(R.id.titleBar)
        titleBar.setNavigationClickListener {
            liftClickListener.invoke(it)
            finishActivity(activity)
        }
        // A title set before the bar exists is applied here; later titles go through
        // setNavigationTitle.
        titleName?.let { titleBar.setNavigationTitle(it) }
        this.titleBar = titleBar

        val favoriteTv = view.findViewById<TextView>(R.id.favorite_tv)
        setFavoriteTvText(isFavorite, favoriteTv)
        favoriteTv.setOnClickListener {
            rightClickListener.invoke(it)
            if (lastKnowledgeCatalog == null) {
                // Needs a logged-in uid, since !! throws if getUid returns null.
                lastKnowledgeCatalog = KnowledgeLocalModel().getLastKnowledgeCatalog(AccountManger.getUid()!!)
            }
            // With no saved catalog, or one without children, the click only runs
            // rightClickListener and sends no request.
            val catalog = lastKnowledgeCatalog ?: return@setOnClickListener
            val children = catalog.children ?: return@setOnClickListener
            // systemId must be a non-null numeric string, or toInt throws.
            val subjectId = catalog.systemId!!.toInt()
            val directoryId = getDirectoryId(children)
            val resType = resource?.resType ?: 0
            val resId = resource?.resId ?: ""
            // 已收藏时取消收藏(2)，否则收藏(1)
            val operate = if (resource?.isFavorite == true) 2 else 1
            favoritePresenter.favoriteRes(subjectId, directoryId, resType, resId, operate,fOkGoTag)
        }
        this.favoriteTv = favoriteTv
        return view
    }

    /**
     * Finishes with RESULT_OK and extras "resId" and "isFavorite".
     */
    private fun finishActivity(activity: Activity) {
        activity.setResult(Activity.RESULT_OK, Intent().apply {
            putExtra("resId", resId)
            putExtra("isFavorite", isFavorite)
        })
        activity.finish()
    }


    override fun addDetailContentOperation(activity: Activity, parent: ViewGroup) {

    }

    /**
     * Stored so that getTitleView can apply it if the bar is not inflated yet.
     */
    override fun setNavigationTitle(title: String) {
        titleName = title
        titleBar?.setNavigationTitle(title)
    }

    override fun setIsFavorite(resId: String?, isFavorite: Boolean, resType: Int?) {
        this.resId = resId
        this.isFavorite = isFavorite
        this.resType = resType
    }

    override fun onKeyDown(activity: Activity, keyCode: Int, event: KeyEvent?) {
        // Only the back key is handled; other keys are ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishActivity(activity)
        }
    }

    override fun onStart() {
    }

    override fun onStop() {
    }

    /**
     * Resets the listeners to no-ops so they drop what they captured, and cancels OkGo requests
     * tagged with fOkGoTag.
     */
    override fun onDestroy() {
        liftClickListener = {}
        titleClickListener = {}
        rightClickListener = {}
        OkGo.getInstance().cancelTag(fOkGoTag)
    }

    override fun favoriteSuccess(resId: String, isFavorite: Boolean) {
        this.isFavorite = isFavorite
        resource?.isFavorite = isFavorite
        setFavoriteTvText(isFavorite, favoriteTv)
    }

    private fun setFavoriteTvText(isFavorite: Boolean?, favoriteTv: TextView?) {
        FavoriteBtnState().favoriteBtnState(isFavorite, favoriteTv)
    }

    /**
     * API failures show a fixed network-error string, whereas service failures show the server's
     * msg.
     */
    override fun favoriteOnFailedApi(errorCode: Int, msg: String) {
        activity?.let {
            ToastCompat.customToast(it, R.string.prepare_lessons_load_error_net)
        }
    }

    override fun favoriteOnFailedService(errorCode: Int, msg: String) {
        activity?.let {
            ToastCompat.customToast(it, msg)
        }
    }

    // 取最深一级子目录的id
    private fun getDirectoryId(selectedCatalogBean: SelectedCatalogBean): Int {
        // Follows the first child at each level down to the last one; for children A → B with B.id
        // "12" and no further children, the result is 12.
        return if (selectedCatalogBean.children != null) {
            getDirectoryId(selectedCatalogBean.children!!)
        } else selectedCatalogBean.id!!.toInt()
    }

}
