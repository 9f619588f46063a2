/*
 * Shows the contents of one lesson package and lets the user queue all of its resources for
 * publishing. onCreate registers a PublishTaskManage observer, wires the title bar, retry and
 * publish buttons, then posts a detail request through OkGo. A successful response fills a
 * RecyclerView whose inner LessonDetailAdapter is kept in recyclerView.tag; every other method
 * reads that tag as shared state. Queue changes flow back through the observer into
 * updatePublishViewStauts, which keeps the publish button and the queue badge in sync.
 */
package com.lorvavik.prepare.release

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.text.Spannable
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import com.lorvavik.badge.OkayBadge
import com.lorvavik.cache.observer.Event
import com.lorvavik.cache.observer.ModelObserver
import com.lorvavik.commonbusiness.listeners.onBlockClick
import com.lorvavik.okaytitlebar.TitleBar
import com.lorvavik.phone.commons.account.AccountManger
import com.lorvavik.phone.commons.json.GsonUtils
import com.lorvavik.phone.commons.net.convert.JsonCallback
import com.lorvavik.phone.commons.net.model.BaseResponseWrapper
import com.lorvavik.phone.commons.net.utils.NetworkUtils
import com.lorvavik.phone.commons.widgets.divider.RecycleViewItemDecoration
import com.lorvavik.phone.commons.widgets.frame.FrameWrapper
import com.lorvavik.phone.commons.widgets.span.image.TextImageSpan
import com.lorvavik.prepare.R
import com.lorvavik.prepare.beans.LessonDetail
import com.lorvavik.prepare.beans.ResStatisticBean
import com.lorvavik.prepare.beans.ResourceBean
import com.lorvavik.prepare.model.Resource
import com.lorvavik.prepare.multimedia.view.OpenFileRouterActivity
import com.lorvavik.prepare.net.Urls
import com.lorvavik.prepare.release.adapter.LessonDetailAdapter
import com.lorvavik.prepare.utils.ResourceUtil
import com.lorvavik.teacher.phone.widgets.library.adapter.BaseViewAdapter
import com.lorvavik.teacher.phone.widgets.library.adapter.HeaderWrapperAdapter
import com.lorvavik.teacher.phone.widgets.library.toast.ToastCompat
import com.lorvavik.teacher.phone.widgets.sample.sample.frame.trigger.RecyclerViewFrameTrigger
import kotlinx.android.synthetic.main.activity_relaease_details.*

/**
 * 课件包详情页
 */
class PackageDetailsActivity : AppCompatActivity() {

    // Switches the page between loading, empty, error and content frames. It is null until
    // initViewStatus runs, so callbacks reach it with ?.
    var frameWrapper: FrameWrapper? = null

    companion object {
        @JvmStatic
        fun startActivity(context: Context, resId: String?, fileType: String?) {
            val intent = Intent(context, PackageDetailsActivity::class.java)
            intent.putExtra("resId", resId)
            intent.putExtra("fileType", fileType)
            intent.putExtra("activity.task", "release")
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_relaease_details)
        val uid = AccountManger.getUid()
        val resId = intent.getStringExtra("resId")

        initEvent(uid)

        // initViewStatus must run before the request, because onStart shows the loading frame
        // through frameWrapper; without it that call would silently do nothing.
        initViewStatus(uid, resId)
        requestNetWorkData(uid, resId)
    }

    private fun initEvent(uid: String) {
        PublishTaskManage.registerObserver(this, object : ModelObserver<Resource>() {
            override fun onChanged(model: Resource, type: Event) {
                when (type) {
                    // Any queue change re-evaluates the button state and badge count, whichever
                    // resource changed.
                    Event.ADD, Event.DELETE, Event.UPDATE -> updatePublishViewStauts(uid)
                }
            }
        })
    }

    private fun initViewStatus(uid: String, resId: String?) {
        val titleBar = findViewById<TitleBar>(R.id.titleBar)
        titleBar.setNavigationClickListener {
            finish()
        }
        frameWrapper = FrameWrapper(frameView as ViewGroup, R.style.HomeFrameStyle)

        submitLayout.onBlockClick {
            PublishTaskListActivity.startActivity(this@PackageDetailsActivity)
        }

        retry?.onBlockClick {
            requestNetWorkData(uid, resId)
        }

        publishMenuView.onBlockClick {
            if (!NetworkUtils.isNetWork(applicationContext)) {
                ToastCompat.customToast(applicationContext, resources.getString(R.string.not_network_error))
            } else {
                // The tag holds the adapter only after the first successful load; before that
                // currentCount is 0 and items stays null, so the empty-list toast appears.
                val adapter = (recyclerView.tag as? LessonDetailAdapter)
                val currentCount = adapter?.run {
                    itemCount
                } ?: 0
                // Each list entry is copied into a Resource stamped with the current uid, the form
                // the publish queue stores.
                val items = if (currentCount > 0) adapter?.getItems()?.map {
                    Resource().apply {
                        this.uid = uid
                        this.name = it.name
                        this.fileType = it.fileType
                        this.resId = it.resId
                        this.resType = it.resType
                        this.isMine = it.isMine
                        this.isFavorite = it.isFavorite
                    }
                } else null
                if (items.isNullOrEmpty()) {
                    ToastCompat.customToast(applicationContext, resources.getString(R.string.lesson_add_release_failure_empty))
                } else {
                    // publishCount is the number of tasks already queued for this user, or 0 when
                    // there is no list.
                    val publishCount = PublishTaskManage.getResourceTaskList(uid)?.run { size } ?: 0
                    if (publishCount > 0) {
                        // The button is selected when at least one of this package's items is
                        // already queued, so tapping it again adds nothing.
                        if (!publishMenuView.isSelected) { //放入任务队列
                            // The queue is capped at 20 tasks: with 15 queued and 6 items here, 21
                            // > 20 shows the limit toast; with 14 queued, all 6 are added.
                            if (publishCount + currentCount <= 20) {
                                PublishTaskManage.applyBatchAddResourceTask(items)
                            } else {
                                //超过最大限制
                                ToastCompat.customToast(applicationContext, resources.getString(R.string.lesson_release_max_count))
                            }
                        }
                    } else {
                        // When the queue is empty the whole list is added directly.
                        PublishTaskManage.applyBatchAddResourceTask(items)
                    }
                }

            }
        }
    }

    private fun requestNetWorkData(uid: String, resId: String?) {
        // The body is {"uid": ..., "data": {"resId": ...}}; LinkedHashMap keeps the keys in
        // insertion order when serialized.
        val data = LinkedHashMap<String, String?>().apply {
            put("resId", resId)
        }
        val request = LinkedHashMap<String, Any?>().apply {
            put("uid", uid)
            put("data", data)
        }
        // Tagging with the activity lets onDestroy cancel this request.
        OkGo.post<BaseResponseWrapper<LessonDetail>>(Urls.Release.URL_LESSON_DETAIL)
                .tag(this)
                .headers("token", AccountManger.getToken())
                .upJson(GsonUtils.toJson(request))
                .execute(object : JsonCallback<BaseResponseWrapper<LessonDetail>>() {
                    override fun onStart(request: Request<BaseResponseWrapper<LessonDetail>, out Request<Any, Request<*, *>>>?) {
                        super.onStart(request)
                        // Frame 1 is shown while the request is in flight.
                        frameWrapper?.setFrame(1)
                    }

                    override fun onSuccess(response: Response<BaseResponseWrapper<LessonDetail>>) {
                        val lessonDetail = response.body().getData()
                        lessonDetail?.run {
                            // Inside run, resources resolves to the LessonDetail's resource list,
                            // not the activity's Resources, so the adapter is filled with the
                            // package items.
                            initAdapter(resources)
                            setHeaderView(this)
                            updatePublishViewStauts(uid)
                        } ?: frameWrapper?.setFrame(2, 300)
                    }

                    override fun onError(response: Response<BaseResponseWrapper<LessonDetail>>) {
                        // With null the header is only added or removed to match the current item
                        // count, and its text is not refreshed.
                        setHeaderView(null)
                        frameWrapper?.setFrame(R.id.errorLayout)
                    }
                })
    }

    private fun updatePublishViewStauts(uid: String) {
        val adapter = recyclerView.tag as? LessonDetailAdapter
        val taskMap = PublishTaskManage.getResourceTaskList(uid)
        // isPublish is true when any item's resId matches any queued task's resId. For items A and
        // B with B queued it is true; with no adapter the chain yields null, so it is false.
        val isPublish = adapter?.getItems()?.asSequence()?.map {
            it.resId
        }?.firstOrNull { id -> taskMap?.firstOrNull { it.resId == id } != null } != null

        publishMenuView.setSelected(isPublish)
        publishMenuView.setText(if (isPublish) resources.getString(R.string.prepare_lessons_released)
                                else resources.getString(R.string.prepare_lessons_add_to_release))

        // The badge shows the total queue size, not just this package's share.
        val sendCount = taskMap?.size ?: 0
        if (sendCount > 0) {
            OkayBadge.showBadge(submitLayout, sendCount.toString())
        } else {
            OkayBadge.dismissBadge(submitLayout)
        }
    }

    // Builds one line from the statistics: each entry adds its name, then its count in
    // parentheses, then a trailing space. Entries after the first get two extra spaces in front,
    // but only once the buffer holds text. Null entries are skipped, so a null first entry adds no
    // separator.
    private fun getStatisticsInfo(resourceStatics: List<ResStatisticBean>?): String {
        val buffer = StringBuffer()
        resourceStatics?.forEachIndexed { index, res ->
            if (index != 0 && buffer.isNotEmpty()) {
                buffer.append("  ")
            }
            res?.run {
                buffer.append(name)
                buffer.append(" ($count\u4e2a) ")
            }
        }
        return buffer.toString()
    }

    private fun initAdapter(items: List<ResourceBean>?) {
        // The first call builds the list, header and click handling; later calls, for example
        // after retry, only swap the data.
        var adapter = recyclerView.tag as? LessonDetailAdapter
        if (adapter == null) {
            //第一次加载数据
            recyclerView.itemAnimator = null
            recyclerView.layoutManager = LinearLayoutManager(this)
            val divider = RecycleViewItemDecoration()
            divider.colorDrawable = ContextCompat.getColor(this, R.color.divider)
            divider.strokeWidth = resources.getDimensionPixelOffset(R.dimen.dividerSize)
            divider.divideHorizontalPadding = resources.getDimensionPixelOffset(R.dimen.dividerSize)
            recyclerView.addItemDecoration(divider)
            adapter = LessonDetailAdapter(this, null)
            frameWrapper?.addTriggerItem(RecyclerViewFrameTrigger(adapter))
            val headerAdapter = HeaderWrapperAdapter(adapter)
            headerAdapter.setOnItemClickListener(object : BaseViewAdapter.OnItemClickListener() {
                override fun onItemClick(view: View?, itemViewPosition: Int, layoutPosition: Int) {
                    // A click turns the tapped item into a Resource with the current uid and opens
                    // it in OpenFileRouterActivity.
                    adapter?.getItem(itemViewPosition)?.run {
                        OpenFileRouterActivity.startActivity(this@PackageDetailsActivity, Resource().apply {
                            resId = this@run.resId
                            resType = this@run.resType
                            this.fileType = this@run.fileType
                            isFavorite = this@run.isFavorite
                            isMine = this@run.isMine
                            name = this@run.name
                            uid = AccountManger.getUid()
                        })
                    }
                }

            })
            // The header is added before any items exist; setHeaderView removes it afterwards if
            // the list turns out empty.
            headerAdapter.addHeaderView(getHeaderView())
            recyclerView.adapter = headerAdapter
            // The inner adapter, not the header wrapper, goes into the tag, so the other methods
            // get item data without header offsets.
            recyclerView.tag = adapter
            adapter?.swapItems(items)
            adapter.notifyDataSetChanged()
        } else {
            adapter.swapItems(items)
            adapter.notifyDataSetChanged()
        }
    }

    private fun setHeaderView(lessonDetail: LessonDetail?) {
        val adapter = recyclerView.tag as? LessonDetailAdapter
        val headerAdapter = recyclerView.adapter as? HeaderWrapperAdapter
        // The header is shown only while there are items, and it is re-added if an earlier empty
        // load removed it.
        if (adapter?.getItemsCount() ?: 0 > 0) {
            if ((headerAdapter?.getHeaderViewCount() ?: 0) <= 0) {
                headerAdapter?.addHeaderView(getHeaderView())
            }
        } else {
            headerAdapter?.removeHeaderView(0)
        }

        lessonDetail?.run detail@{
            // getHeaderView(0) returns nothing when the header was removed, and then no header
            // text is set.
            headerAdapter?.getHeaderView(0)?.run {
                // When the fileType extra is missing, "-1" is passed to
                // ResourceUtil.getResourceIcon.
                val fileType = intent.getStringExtra("fileType")
                val size = this@PackageDetailsActivity.resources.getDimensionPixelSize(R.dimen.navigationImageSize)
                // 2: align the icon to the center of the text line
                val imageSpan = TextImageSpan.Builder(this@PackageDetailsActivity)
                        .alignment(2)
                        .drawable(ResourceUtil.getResourceIcon(fileType ?: "-1"))
                        .drawableSize(size, size).build()
                // The image span covers the first of the two spaces; the second space leaves a gap
                // before the name.
                val spannableString = SpannableString("  ").apply {
                    setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                findViewById<TextView>(R.id.lessonTitleView)?.run { setText(spannableString) }
                // The name is appended after setText, so the icon stays in front of it; a null
                // name appends nothing.
                findViewById<TextView>(R.id.lessonTitleView)?.run { append("${this@detail.name ?: ""}") }
                findViewById<TextView>(R.id.lessonCountView)?.run { text = getString(R.string.lesson_count_value, this@detail.resCount) }

                findViewById<TextView>(R.id.lessonCountDetails)?.run { text = getStatisticsInfo(this@detail.resStatistics) }
            }
        }
    }

    private fun getHeaderView(): View {
        // The content view is passed as parent only so the header gets matching layout params;
        // attachToRoot is false because the header adapter inserts the view itself.
        return LayoutInflater.from(this).inflate(R.layout.item_lessons_relese_header_view,
                findViewById(android.R.id.content) as ViewGroup, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any in-flight request tagged with this activity, so its callbacks don't update
        // views after destruction.
        OkGo.getInstance().cancelTag(this)
    }

}
