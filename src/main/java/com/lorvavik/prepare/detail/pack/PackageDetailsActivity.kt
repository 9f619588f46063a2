/*
 * Shows the details of one resource package and lets the user either add its resources to a
 * publish task list or favorite the package. onCreate reads the extras, registers an observer on
 * PublishTaskManage, wires the views and then posts the detail request, whose success fills a
 * RecyclerView through initAdapter, setHeaderView and updatePublishViewStauts. The inner
 * LessonDetailAdapter is stored as the RecyclerView's tag, and most methods read it from there.
 * The task list held by PublishTaskManage decides which items are selected, the publish button
 * label and the badge count, and the checks here keep that list at no more than 20 entries. When
 * the favorite extra is set, the publish controls are hidden, and finishing returns resId and the
 * current favorite state to the caller.
 */
package com.lorvavik.prepare.detail.pack

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import com.lorvavik.cache.observer.Event
import com.lorvavik.cache.observer.ModelObserver
import com.lorvavik.commonbusiness.listeners.onBlockClick
import com.lorvavik.okaytitlebar.TitleBar
import com.lorvavik.phone.commons.account.AccountManger
import com.lorvavik.phone.commons.json.GsonUtils
import com.lorvavik.phone.commons.net.convert.JsonCallback
import com.lorvavik.phone.commons.net.model.BaseResponseWrapper
import com.lorvavik.phone.commons.net.utils.NetworkUtils
import com.lorvavik.phone.commons.resource.DetailManger
import com.lorvavik.phone.commons.resource.ResourceUtil
import com.lorvavik.phone.commons.resource.beans.Resource
import com.lorvavik.phone.commons.views.OkErrorView
import com.lorvavik.phone.commons.widgets.badge.TeacherBadge
import com.lorvavik.phone.commons.widgets.divider.RecycleViewItemDecoration
import com.lorvavik.phone.commons.widgets.frame.FrameWrapper
import com.lorvavik.phone.commons.widgets.span.image.TextImageSpan
import com.lorvavik.prepare.R
import com.lorvavik.prepare.beans.LastSelectedCatalogBean
import com.lorvavik.prepare.beans.LessonDetail
import com.lorvavik.prepare.beans.ResStatisticBean
import com.lorvavik.prepare.beans.ResourceBean
import com.lorvavik.prepare.beans.SelectedCatalogBean
import com.lorvavik.prepare.commons.KnowledgeLocalModel
import com.lorvavik.prepare.detail.DetailReleaseController
import com.lorvavik.prepare.detail.DetailStyle
import com.lorvavik.prepare.net.Urls
import com.lorvavik.prepare.recommend.lesson.PrepareLessonDetailStyle
import com.lorvavik.prepare.recommend.observe.FavoriteBtnState
import com.lorvavik.prepare.recommend.observe.FavoritePresenter
import com.lorvavik.prepare.recommend.observe.FavoriteResUI
import com.lorvavik.prepare.release.PublishTaskListActivity
import com.lorvavik.prepare.release.PublishTaskManage
import com.lorvavik.prepare.release.adapter.LessonDetailAdapter
import com.lorvavik.teacher.phone.widgets.library.adapter.HeaderWrapperAdapter
import com.lorvavik.teacher.phone.widgets.library.frame.FrameViewLayout
import com.lorvavik.teacher.phone.widgets.library.toast.ToastCompat
import com.lorvavik.teacher.phone.widgets.sample.sample.frame.trigger.RecyclerViewFrameTrigger

/**
 * Receives checkbox clicks from LessonDetailAdapter and favorite results from FavoritePresenter.
 */
class PackageDetailsActivity : AppCompatActivity(), LessonDetailAdapter.OnChildClickListener, FavoriteResUI {

    /**
     * Seeded from the intent, replaced by favoriteSuccess, and returned in the result on finish.
     */
    private var isFavorite = false
    /**
     * Chooses favorite mode over publish mode; it is also passed to the adapter and picks the
     * detail title style.
     */
    private var showFavoriteBtn = false
    private var resId: String? = null
    /**
     * Defaults to 0 when the caller used startActivity, which never puts this extra.
     */
    private var resType = 0
    private var favorite_tv: TextView? = null
    /**
     * Loaded from KnowledgeLocalModel on the first favorite click and reused on later clicks.
     */
    private var lastKnowledgeCatalog: LastSelectedCatalogBean? = null

    private  var detilReleaseController = DetailReleaseController()
    /**
     * The presenter reports back to this activity through favoriteSuccess and the two failure
     * callbacks.
     */
    private var favoritePresenter: FavoritePresenter = FavoritePresenter().apply { setUI(this@PackageDetailsActivity) }

    /**
     * Assigned in initAdapter to the same instance that becomes the RecyclerView's tag; updateItem
     * reads this field while the other methods read the tag.
     */
    var lessonDetailAdapter: LessonDetailAdapter? = null
    var frameWrapper: FrameWrapper? = null
    /**
     * Set by updatePublishViewStauts: true when every item is selected, which makes the publish
     * button remove the whole package instead of adding it.
     */
    var addState: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_relaease_details)
        val uid = AccountManger.getUid()
        resId = intent.getStringExtra("resId")
        showFavoriteBtn = intent.getBooleanExtra("showFavoriteBtn",false)
        isFavorite = intent.getBooleanExtra("isFavorite",false)
        resType = intent.getIntExtra("resType",0)

        // The observer and the views are set up before the request, so the response callbacks find
        // both in place.
        initEvent(uid)
        initViewStatus(uid, resId)
        requestNetWorkData(uid, resId)
    }

    private fun initEvent(uid: String?) {
        // ADD and DELETE flip the matching item's selection before refreshing the button and
        // badge; UPDATE only refreshes.
        PublishTaskManage.registerObserver(this, object : ModelObserver<Resource>() {
            override fun onChanged(model: Resource, event: Event) {
                when (event) {
                    Event.ADD -> {
                        updateItem(model, true)
                        updatePublishViewStauts(uid)
                    }
                    Event.UPDATE -> {
                        updatePublishViewStauts(uid)
                    }
                    Event.DELETE -> {
                        updateItem(model, false)
                        updatePublishViewStauts(uid)
                    }
                }
            }
        })
    }

    /**
     * Scans every item and updates each one whose resId matches, so duplicates all change. A null
     * resource or adapter does nothing, and the items!! throws if the adapter has no list.
     */
    private fun updateItem(resoruce: Resource?, isAdd: Boolean) {
        lessonDetailAdapter?.run {
            resoruce?.let {
                for ((index, value) in items!!.withIndex()) {
                    if (value.resId == resoruce.resId) {
                        items?.get(index)?.isSelected=isAdd
                        notifyItemChanged(index)
                    }
                }
            }

        }

    }

    /**
     * Wires the title bar, favorite, submit, retry and publish controls; only the favorite branch
     * depends on showFavoriteBtn.
     */
    private fun initViewStatus(uid: String?, resId: String?) {
        findViewById<TitleBar>(R.id.titleBar).setNavigationClickListener { finishActivity() }
        frameWrapper =
            FrameWrapper(findViewById<FrameViewLayout>(R.id.frameView), R.style.HomeFrameStyle)
        favorite_tv = findViewById(R.id.favorite_tv)
        // Favorite mode hides both publish controls, so only the favorite button stays usable.
        if (showFavoriteBtn) {
            findViewById<TextView>(R.id.publishMenuView).visibility = View.GONE
            findViewById<FrameLayout>(R.id.submitLayout).visibility = View.GONE
            favorite_tv?.visibility  = View.VISIBLE
            setFavoriteTVState()
        }

        favorite_tv?.onBlockClick {
            // The !! on getUid throws when no user id is stored.
            if(lastKnowledgeCatalog ==null){
                lastKnowledgeCatalog = KnowledgeLocalModel().getLastKnowledgeCatalog(AccountManger.getUid()!!)
            }

            // Does nothing if no catalog or children were stored. Throws if systemId is not numeric.
            val catalog = lastKnowledgeCatalog ?: return@onBlockClick
            val children = catalog.children ?: return@onBlockClick
            val systemId = Integer.parseInt(catalog.systemId!!)
            // Walks the children chain down to its deepest node; see getDirectoryId.
            val directoryId = getDirectoryId(children)
            // The favorite flag itself only changes once favoriteSuccess reports the new state.
            val favoriteType = if (isFavorite) 2 else 1
            favoritePresenter.favoriteRes(systemId, directoryId, resType, resId ?: "", favoriteType,this)
        }

        findViewById<FrameLayout>(R.id.submitLayout).onBlockClick {
            PublishTaskListActivity.startActivity(this)
        }

        findViewById<OkErrorView>(R.id.errorLayout).addRetryClickListener { requestNetWorkData(uid, resId) }

        findViewById<TextView>(R.id.publishMenuView).setOnClickListener(View.OnClickListener {
            // Without a network nothing is changed and only a toast is shown.
            if (!NetworkUtils.isNetWork(applicationContext)) {
                ToastCompat.customToast(applicationContext, getResources().getString(R.string.prepare_lessons_load_error_net))
                return@OnClickListener
            }

            val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
            // The count is 0 until a successful response has created the adapter and set the tag.
            val count = recyclerView.tag?.let {
                (it as? LessonDetailAdapter)?.itemCount
            } ?: 0

            // Copies each ResourceBean into a Resource stamped with the current uid, which is the
            // form the task manager takes.
            val items: List<Resource>? = when {
                count <= 0 -> {
                    null
                }
                else -> {
                    (recyclerView.tag as LessonDetailAdapter).items?.map {
                        Resource().also {r ->
                            r.uid=uid
                            r.name=it.name
                            r.fileType = it.fileType
                            r.resId  = it.resId
                            r.resType  = it.resType
                            r.isMine = it.isMine
                            r.isFavorite = it.isFavorite
                        }
                    }
                }
            }

            if (items==null||items.isEmpty()) {
                ToastCompat.customToast(applicationContext, getResources().getString(R.string.lesson_add_release_failure_empty))
                return@OnClickListener
            }
            // Size of this user's whole task list, which can include resources from other
            // packages.
            val selectedCount = PublishTaskManage.getResourceTaskList(uid)?.size ?: 0
            if (selectedCount > 0) {
                // When every item is already selected, the button unselects them all and removes
                // them in one batch.
                if (addState) {
                    (recyclerView.tag as LessonDetailAdapter).items?.forEach { it.isSelected=false }
                    PublishTaskManage.applyBatchRemoveResourceTask(items)
                } else {
                    // The package size plus the existing tasks must not pass 20; for example, 15
                    // items with 6 tasks gives 21, so a toast is shown and nothing is added.
                    if (count + selectedCount <= 20) {
                        (recyclerView.tag as LessonDetailAdapter).items?.forEach { it.isSelected=true }
                        PublishTaskManage.applyBatchAddResourceTask(items)
                    } else {
                        ToastCompat.customToast(applicationContext, getResources().getString(R.string.lesson_release_max_count))
                      }
                 }
            } else {
                // With an empty task list only the package size counts: 20 items are added, while
                // 21 only show the toast.
                if (count <= 20) {
                    (recyclerView.tag as LessonDetailAdapter).items?.forEach { it.isSelected=true }
                    PublishTaskManage.applyBatchAddResourceTask(items)
                } else {
                    ToastCompat.customToast(applicationContext, getResources().getString(R.string.lesson_release_max_count))
                }
            }
            (recyclerView.tag as? LessonDetailAdapter)?.notifyDataSetChanged()
        })
    }

    private fun setFavoriteTVState(){
        FavoriteBtnState().favoriteBtnState(isFavorite,favorite_tv)
    }

    /**
     * Recurses while a child exists and parses the deepest node's id; for a chain root → child →
     * leaf with id "42", it returns 42. A null id throws, and a non-numeric id throws
     * NumberFormatException.
     */
    private fun getDirectoryId(selectedCatalogBean: SelectedCatalogBean):Int{
         selectedCatalogBean.children?.let { return  getDirectoryId(it) }
            return  Integer.parseInt(selectedCatalogBean.id!!)
    }

    /**
     * Used by both the title bar and the back key, so either way out returns the resId and the
     * final favorite state.
     */
    private fun finishActivity(){
        var intent = Intent()
        intent.putExtra("resId",resId)
        intent.putExtra("isFavorite",isFavorite)
        setResult(Activity.RESULT_OK,intent)
        finish()
    }

    /**
     * The back key sets the result and finishes before the default handling runs.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishActivity()
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * The body has the form {"uid": uid, "data": {"resId": resId}}. The request is tagged with
     * this activity so onDestroy can cancel it.
     */
    private fun requestNetWorkData(uid: String?, resId: String?) {
        val data = mapOf<String, Any?>("resId" to resId)
        val jsonData: MutableMap<String, Any?> = mutableMapOf()
        jsonData["uid"] = uid
        jsonData["data"] = data
        OkGo.post<BaseResponseWrapper<LessonDetail>>(Urls.Release.URL_LESSON_DETAIL)
            .tag(this)
            .headers("token",AccountManger.getToken())
            .upJson(GsonUtils.toJson(jsonData))
            .execute(object : JsonCallback<BaseResponseWrapper<LessonDetail>>() {
                override fun onStart(request: Request<BaseResponseWrapper<LessonDetail>, out Request<Any, Request<*, *>>>?) {
                    super.onStart(request)
                    // Three different frames are used: 1 on start, 2 with 300 when data is null,
                    // and errorLayout on error.
                    frameWrapper?.setFrame(1)
                }

                override fun onSuccess(response: Response<BaseResponseWrapper<LessonDetail>>) {
                    val bean = response.body().data
                    if (bean != null) {
                        // initAdapter runs first because it sets the tag that setHeaderView and
                        // updatePublishViewStauts read.
                        initAdapter(bean.resources)
                        setHeaderView(bean)
                        updatePublishViewStauts(uid)
                    } else {
                        frameWrapper?.setFrame(2, 300)
                    }
                }

                override fun onError(response: Response<BaseResponseWrapper<LessonDetail>>) {
                    // With a null bean the header is only removed or added, never filled.
                    setHeaderView(null)
                    frameWrapper?.setFrame(R.id.errorLayout)
                }
            })
    }

    /**
     * Marks each item that appears in the task list as selected but never clears one. It then sets
     * the button label and addState and shows the task count as a badge. When the adapter exists,
     * resourceTaskList must be non-null, since the loop uses !! on it.
     */
    private fun updatePublishViewStauts(userId: String?) {
        var view = findViewById<RecyclerView>(R.id.recyclerView)
        var adapter = view.tag as? LessonDetailAdapter
        var resourceTaskList = PublishTaskManage.getResourceTaskList(userId)
        var taskAvb = false
        if (adapter != null){
            // taskAvb becomes true as soon as any item's resId is in the task list.
            val any = adapter.items.asSequence().map { it.resId }.find { resourceTaskList != null && resourceTaskList.any { task -> task.resId == it } }
            taskAvb = any!=null
            for (i in 0 until adapter.items.size){
                for (j in 0 until resourceTaskList!!.size){
                    if (resourceTaskList[j].resId==adapter.items[i].resId){
                        adapter.items[i].isSelected=true
                    }
                }
            }
        }
        if (adapter?.items != null) {
            val selectedCount = adapter.items.filter { it.isSelected }.size

            val publishMenuView = findViewById<TextView>(R.id.publishMenuView)?.apply {
                this.isSelected = taskAvb
            }
            // For example, 5 of 5 selected shows the released text and sets addState. 2 of 5 in
            // the list shows the count format with 2, and none in the list shows the add-all text.
            // An empty package counts as all selected, because 0 equals 0.
            if (adapter.items.size == selectedCount) {
                addState =true
                publishMenuView?.text = resources.getString(R.string.prepare_lessons_released)
            } else {
                addState = false
                var mTitle = if (taskAvb) {
                    String.format(resources.getString(R.string.prepare_lessons_released_num), selectedCount)
                } else {
                    resources.getString(R.string.prepare_lessons_package_add_all)
                }
                publishMenuView?.text = mTitle
            }

            val submitLayout = findViewById<FrameLayout>(R.id.submitLayout)
            // The badge counts every task of this user, not just this package's.
            val taskCount = resourceTaskList?.size?:0
            if (taskCount > 0) {
                TeacherBadge.showBadge(submitLayout, taskCount.toString())
            } else {
                TeacherBadge.dismissBadge(submitLayout)
            }
        }
    }

    /**
     * Builds "name (count个) " for each non-null entry and puts two spaces before every later
     * entry. For example, Video 3 and Doc 2 give "Video (3个)   Doc (2个) ". A null list returns an
     * empty string.
     */
    private fun getStatisticsInfo(resStatistics: List<ResStatisticBean>?): String {
        val builder = StringBuffer()
        if (resStatistics != null) {
            for ((index,value) in resStatistics!!.withIndex()) {
                if (index != 0 && builder.length > 0) {
                    builder.append("  ")
                }
                if (value != null) {
                    builder.append(value.name).append(" (" + value.count + "个) ")
                }
            }
        }
        return builder.toString()
    }

    /**
     * The first call builds the layout manager, divider, adapter, header wrapper and tag; later
     * calls only swap the items. The child listener is set again on every call.
     */
    private fun initAdapter(items: List<ResourceBean>?) {
        var recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        lessonDetailAdapter = recyclerView.tag as? LessonDetailAdapter
        if (lessonDetailAdapter == null) {
            // With the item animator turned off, the notifyItemChanged calls redraw rows without
            // animation.
            findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = null
            findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
            val itemDecoration = RecycleViewItemDecoration()
            itemDecoration.setColorDrawable(ContextCompat.getColor(this, R.color.commonBgColor))
            itemDecoration.setStrokeWidth(resources.getDimensionPixelOffset(R.dimen.dividerSize))
            itemDecoration.setDivideHorizontalPadding(resources.getDimensionPixelOffset(R.dimen.dividerSize))
            findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(itemDecoration)

            lessonDetailAdapter = LessonDetailAdapter(this, null, showFavoriteBtn)
            // Links the adapter to frameWrapper, so the frame shown can follow the adapter's
            // contents.
            val frametrigger = RecyclerViewFrameTrigger(lessonDetailAdapter!!)
            frameWrapper?.addTriggerItem(frametrigger)

            var mHeaderAdapter = HeaderWrapperAdapter(lessonDetailAdapter)
            // Copies the clicked item into a Resource with fromType 1, sets the detail title style
            // for the current mode, and then opens the resource through ResourceUtil.
            mHeaderAdapter.setOnItemClickListener { _, position, _ ->
                var item = lessonDetailAdapter?.getItem(position)
                if (item != null) {
                    val resource = Resource()
                    resource.resId = item.resId
                    resource.resType = item.resType
                    resource.fileType = item.fileType
                    resource.isFavorite = item.isFavorite
                    resource.isMine = item.isMine
                    resource.name = item.name
                    resource.uid = AccountManger.getUid()
                    resource.fromType = 1
                    //根据是否显示收藏按钮选择详情页标题样式
                    if(showFavoriteBtn) {
                        val style: DetailStyle = DetailStyle()
                        style.setNavigationTitle(getString(R.string.prepare_lessons_resource_detail))
                        DetailManger.setDetailTitle(style)
                    }else{
                        val style: PrepareLessonDetailStyle = PrepareLessonDetailStyle()
                        style.setNavigationTitle(getString(R.string.prepare_lessons_resource_detail))
                        DetailManger.setDetailTitle(style)
                    }
                    ResourceUtil.startActivity(this, resource)
                }
            }
            mHeaderAdapter.addHeaderView(getHeaderView())
            findViewById<RecyclerView>(R.id.recyclerView).adapter = mHeaderAdapter
            // The tag holds the inner adapter, so other methods can reach it without unwrapping
            // the header wrapper.
            findViewById<RecyclerView>(R.id.recyclerView).tag = lessonDetailAdapter
            lessonDetailAdapter?.swapItems(items)
            lessonDetailAdapter?.notifyDataSetChanged()
        } else {

            lessonDetailAdapter?.swapItems(items)
            lessonDetailAdapter?.notifyDataSetChanged()
        }
        lessonDetailAdapter?.setOnChildClickListener(this)
    }

    /**
     * Toggles one item's selection. Only selecting checks the limit: with 20 tasks already in the
     * list, 20 + 1 > 20 shows the toast and nothing changes. Unselecting is never blocked. The !!
     * throws when the task list is null.
     */
    override fun onChildClick(item: ResourceBean, postion: Int, lessonDetailAdapter: LessonDetailAdapter) {
        val resource = Resource()
        resource.resId = item.resId
        resource.fileType = item.fileType
        resource.name = item.name
        resource.isFavorite = item.isFavorite
        resource.isMine = item.isMine
        resource.resType = item.resType
        resource.uid = AccountManger.getUid()
        if (!item.isSelected) {
            if (PublishTaskManage.getResourceTaskList(AccountManger.getUid())!!.size + 1 > 20) {
                ToastCompat.customToast(applicationContext, getString(R.string.lesson_release_max_count))
                return   }
            }

        // The controller gets the resource before the flag is flipped.
        detilReleaseController.onChangeData(this, resource)
        item.isSelected=!item.isSelected
        lessonDetailAdapter.notifyItemChanged(postion)
    }

    /**
     * Keeps exactly one header while the adapter has items and removes the header at index 0 when
     * it is empty. When a bean is present, it then fills the header with the icon, name, count and
     * statistics.
     */
    private fun setHeaderView(bean: LessonDetail?) {
        var recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        var lessonDetailAdapter = recyclerView.tag as? LessonDetailAdapter
        var adapter = findViewById<RecyclerView>(R.id.recyclerView).adapter  as?HeaderWrapperAdapter
        if (lessonDetailAdapter?.getItemsCount() ?: 0 > 0) {
            if ((adapter?.getHeaderViewCount() ?: 0) <= 0) {
                adapter?.addHeaderView(getHeaderView())
            }
        } else {
            adapter?.removeHeaderView(0)
        }

        if (bean != null) {
            val headerView = adapter?.getHeaderView(0)
            if (headerView != null) {
                // 设置头部view，显示资料包资源数量
                val type = intent.getStringExtra("fileType")
                val imageWidth = resources.getDimensionPixelSize(R.dimen.navigationImageSize)
                val imageSpan = TextImageSpan.Builder(this)
                    .alignment(2)
                    .drawable(ResourceUtil.getResourceTypeIcon(type ?: "-1"))
                    .drawableSize(imageWidth, imageWidth)
                    .build()

                // The span covers only the first of the two spaces, so the second one separates
                // the icon from the appended name.
                val spannableString = SpannableString("  ")
                spannableString.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                headerView?.findViewById<TextView>(R.id.lessonTitleView)?.text = spannableString
                headerView?.findViewById<TextView>(R.id.lessonTitleView)?.append(bean.name ?: "")
                headerView?.findViewById<TextView>(R.id.lessonCountView)?.text = getString(R.string.lesson_count_value, bean.resCount)
                headerView?.findViewById<TextView>(R.id.lessonCountDetails)?.text = getStatisticsInfo(bean.resStatistics)
            }
        }
    }

    private fun getHeaderView(): View {
        // Inflated against the content view for its layout params but not attached, because the
        // header adapter adds it.
        return  LayoutInflater.from(this).inflate(R.layout.item_lessons_relese_header_view, findViewById(android.R.id.content), false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling every request tagged with this activity keeps late callbacks from touching
        // destroyed views.
        OkGo.getInstance().cancelTag(this)
    }

    companion object {
        @JvmStatic
        fun startActivity(context: Context, resId: String?, fileType: String?) {
            var intent = Intent(context, PackageDetailsActivity::class.java)
            intent.putExtra("resId", resId)
            intent.putExtra("fileType", fileType)
            intent.putExtra("activity.task", "detail")
            context.startActivity(intent)
        }

        @JvmStatic
        fun startActivityForResult(fragment: Fragment, resId: String?, fileType: String?, resType:Int,  showFavoriteBtn: Boolean, isFavorite: Boolean, requestCode: Int) {
            var intent = Intent(fragment.context, PackageDetailsActivity::class.java)
            intent.putExtra("resId", resId)
            intent.putExtra("fileType", fileType)
            intent.putExtra("resType", resType)
            intent.putExtra("showFavoriteBtn", showFavoriteBtn)
            intent.putExtra("isFavorite", isFavorite)
            intent.putExtra("activity.task", "detail")
            fragment.startActivityForResult(intent,requestCode)
        }
    }

    /**
     * The stored state is what finishActivity returns to the caller.
     */
    override fun favoriteSuccess(resId: String, isFavorite: Boolean) {
        this.isFavorite = isFavorite
        setFavoriteTVState()
    }

    /**
     * API failures show a fixed network message and ignore msg, while service failures below show
     * the server's message.
     */
    override fun favoriteOnFailedApi(errorCode: Int,msg: String) {
         ToastCompat.customToast(this, R.string.prepare_lessons_load_error_net)

    }

    override fun favoriteOnFailedService(errorCode: Int,msg: String) {
        ToastCompat.customToast(this, msg)
    }
}
