/*
 * Lists the resources cached for the current user and lets the teacher either add more or go on to
 * the release attribute screen with them. onCreate registers a cache observer, builds the title
 * bar and release button, then queries the Resource rows for the user's uid, newest id first. The
 * first result builds the adapter chain; later results only swap the items. The inner list adapter
 * is kept in the RecyclerView's tag, which every other method reads as shared state, while the
 * RecyclerView's own adapter is the header wrapper that holds the footer. Cache add, update and
 * delete events edit the list in place, and the footer is shown only while there are between 1 and
 * 19 items.
 */
package com.lorvavik.prepare.release

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvavik.cache.OkayCache
import com.lorvavik.cache.async.Publisher
import com.lorvavik.cache.async.observer.ObservableOnSubscribe
import com.lorvavik.cache.filter.ModelFilter
import com.lorvavik.cache.observer.Event
import com.lorvavik.cache.observer.ModelObserver
import com.lorvavik.cache.operator.AsyncOperator
import com.lorvavik.cache.query.QueryObject
import com.lorvavik.commonbusiness.listeners.onBlockClick
import com.lorvavik.okaytitlebar.TitleBar
import com.lorvavik.phone.commons.account.AccountManger
import com.lorvavik.phone.commons.resource.beans.Resource
import com.lorvavik.phone.commons.widgets.divider.RecycleViewItemDecoration
import com.lorvavik.phone.commons.widgets.frame.FrameWrapper
import com.lorvavik.prepare.R
import com.lorvavik.prepare.release.adapter.PublishTaskListAdapter
import com.lorvavik.teacher.phone.widgets.library.activity.ActivityStackManager
import com.lorvavik.teacher.phone.widgets.library.adapter.BaseViewAdapter
import com.lorvavik.teacher.phone.widgets.library.adapter.HeaderWrapperAdapter
import com.lorvavik.teacher.phone.widgets.library.frame.trigger.Callback
import com.lorvavik.teacher.phone.widgets.library.toast.ToastCompat
import com.lorvavik.teacher.phone.widgets.sample.sample.frame.trigger.RecyclerViewFrameTrigger

class PublishTaskListActivity : AppCompatActivity(){

    /**
     * Stays null until initViewStauts creates it, and initAdapter adds its trigger to it, so
     * initViewStauts must run before the query result arrives.
     */
    var frameWrapper: FrameWrapper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_publish_task_list)
        // Until the first query result builds the adapter, the tag is empty and cache events
        // change nothing, because every call on the adapter is null-safe.
        initEvent()
        // Must run before requestCacheData so that frameWrapper exists when initAdapter registers
        // its trigger.
        initViewStauts()
        requestCacheData(AccountManger.uid)

    }

    private fun initViewStauts() {

        findViewById<TitleBar>(R.id.titleBar).setNavigationClickListener {
            this@PublishTaskListActivity.finish()
        }
        findViewById<TitleBar>(R.id.titleBar).setNavigationTitle(R.string.prepare_publish_task)

        frameWrapper = FrameWrapper(findViewById<FrameLayout>(R.id.frameView),R.style.HomeFrameStyle)

        findViewById<TextView>(R.id.goRelease).onBlockClick {
            // Before the first load the tag holds no adapter, so items is null and a tap does
            // nothing.
            val items = findViewById<RecyclerView>(R.id.recyclerView)?.tag?.let { it as? PublishTaskListAdapter }?.getItems()
            if (items == null) return@onBlockClick
            ActivityRouter.toReleaseAttribute(this,items)
        }
        setViewStauts()
    }

    private fun setViewStauts() {
        // With no adapter yet, the count falls back to 0.
        val count = findViewById<RecyclerView>(R.id.recyclerView)?.tag?.let { it as? PublishTaskListAdapter }?.itemCount?:0
        val countStr = "$count"
        findViewById<TextView>(R.id.resourceCount).text = SpannableStringBuilder(resources.getString(R.string.prepare_release_resource_selected_count,countStr)).also {
            // The colour span starts at character 3 and covers the digits of the count, so a count
            // of 12 colours characters 3 and 4 of the formatted text.
            it.setSpan(ForegroundColorSpan(resources.getColor(R.color.color_FFFF901A)),3,countStr.length+3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // With zero items the release button is disabled.
        findViewById<TextView>(R.id.goRelease).isEnabled = count > 0
    }

    private fun initEvent() {
        OkayCache.registerObserver(this@PublishTaskListActivity, Resource::class.java, object : ModelObserver<Resource>() {

            override fun onChanged(model: Resource, event: Event) {
                // The tag holds the inner adapter, not the header wrapper set on the RecyclerView.
                val rv = findViewById<RecyclerView>(R.id.recyclerView).tag as? PublishTaskListAdapter
                when (event) {
                    Event.ADD -> {
                        rv?.addItemNotify(model)
                    }
                    Event.UPDATE -> {
                        rv?.updateItemNotify(model)
                    }
                    Event.DELETE -> {
                        rv?.removeNotify(model)
                    }
                }
                // Each change can move the item count across 0 or 20, so the footer is checked
                // again after every event.
                refreshFooterView()

            }

        },false)
    }

    private fun initAdapter(items: List<Resource>?) {

        // A non-null tag means the list was already built, and only its items need replacing.
        var adapter = findViewById<RecyclerView>(R.id.recyclerView).tag as? PublishTaskListAdapter

        if (adapter == null) {
            // The animator, layout manager and divider are set up once, on the first load only.
            findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = null
            findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
            val divider = RecycleViewItemDecoration().apply {
                setColorDrawable(ContextCompat.getColor(this@PublishTaskListActivity,R.color.commonBgColor))
                setStrokeWidth(resources.getDimensionPixelOffset(R.dimen.dividerSize))
                setDivideHorizontalPadding(resources.getDimensionPixelOffset(R.dimen.dividerSize))
            }
            findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(divider)
            adapter = PublishTaskListAdapter(this@PublishTaskListActivity,null)
            // Whenever the trigger calls back, setViewStauts reads the adapter again to refresh
            // the count text and the enabled state of the button.
            val trigger = RecyclerViewFrameTrigger(adapter).apply {
                setCallback(object : Callback {
                    override fun call() {
                        setViewStauts()
                    }
                })
            }
            frameWrapper?.addTriggerItem(trigger)
            val headWrapAdapter = HeaderWrapperAdapter(adapter)
            headWrapAdapter.setOnItemClickListener(object : BaseViewAdapter.OnItemClickListener {
                override fun onItemClick(v: View, position: Int, adapterPosition: Int) {
                    // item clicks are not handled
                }
            })
            // The footer is always added here; refreshFooterView at the end of this method takes
            // it away again if the item count is 0 or at least 20.
            headWrapAdapter.addFooterView(getFooterView())
            findViewById<RecyclerView>(R.id.recyclerView).adapter = headWrapAdapter
            // The tag is set to the inner adapter, and every other method looks up the list
            // through it.
            findViewById<RecyclerView>(R.id.recyclerView).tag = adapter
            adapter.swapItems(items)
            adapter.notifyDataSetChanged()

        } else {
            adapter.swapItems(items)
            adapter.notifyDataSetChanged()
        }
        // Runs on both paths so the footer matches the new number of items.
        refreshFooterView()

    }

    private fun getFooterView(): View {
        // The content view is passed only as the parent for layout parameters; false keeps the
        // footer from being attached to it.
        val footerView = LayoutInflater.from(this).inflate(R.layout.item_publish_task_list_footer,findViewById<ViewGroup>(android.R.id.content),false)
        footerView.setOnClickListener {
            val count = findViewById<RecyclerView>(R.id.recyclerView)?.tag?.let { it as? PublishTaskListAdapter }?.itemCount?:0
            // With more than 20 items, for example 21, a toast is shown and no page is closed; at
            // 20 or fewer the stacked pages are cleared.
            if(count>20){
                ToastCompat.customToast(this@PublishTaskListActivity.applicationContext,this@PublishTaskListActivity.resources.getString(R.string.lesson_release_max_count))
                return@setOnClickListener
            }
            // close the detail and release pages so more resources can be picked
            ActivityStackManager.instance.clear("detail")
            ActivityStackManager.instance.clear("release")
        }
        return footerView
    }

    private fun refreshFooterView() {

        val adapter = findViewById<RecyclerView>(R.id.recyclerView).tag as? PublishTaskListAdapter
        val headWrapAdapter = findViewById<RecyclerView>(R.id.recyclerView).adapter as? HeaderWrapperAdapter

        // With 0 items the footer at index 0 is removed, with 1 to 19 one footer is added if none
        // is present, and at 20 or more it is removed. For example, going from 19 to 20 items
        // removes the footer.
        if((adapter?.getItemsCount()?:0)>0){
            if((adapter?.getItemsCount()?:0)>=20){
                headWrapAdapter?.removeFooterView(0)
            }else{
                // The count check keeps a second footer from being added on repeated refreshes.
                if((headWrapAdapter?.getFooterViewCount()?:0)<=0){
                    headWrapAdapter?.addFooterView(getFooterView())
                }
            }
        }else{
            headWrapAdapter?.removeFooterView(0)
        }
    }

    private fun requestCacheData(uid:String?) {
        // Loads the current user's Resource rows through the cache's async operator, ordered by id
        // descending. The subscriber then hands the list to initAdapter.
        OkayCache.async(Resource::class.java)
                .observer(object :ObservableOnSubscribe<AsyncOperator,List<Resource>>{
                    override fun call(operator: AsyncOperator): List<Resource>? {
                        return operator.queryList(object :ModelFilter<List<Resource>>{
                            override fun filter(query: QueryObject): List<Resource>? {
                                return query.queryList(Resource::class.java,"uid=?", arrayOf(uid),"id desc")
                            }
                        })
                    }
                }).subscribe(object :Publisher<List<Resource>>{
                    override fun subscribe(list: List<Resource>?) {
                        initAdapter(list)
                        // Called after initAdapter so that the count text and button state reflect
                        // the list that was just loaded.
                        setViewStauts()

                    }

                })
    }


    companion object {
        @JvmStatic
        fun startActivity(context: Context) {
            val intent = Intent(context, PublishTaskListActivity::class.java)
            // Marks this screen with the "release" task name, the same value that toGrade passes.
            intent.putExtra("activity.task", "release")
            context.startActivity(intent)
        }
    }
}
