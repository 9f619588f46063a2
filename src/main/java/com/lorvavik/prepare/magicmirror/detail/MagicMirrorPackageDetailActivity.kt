/*
 * Shows the resources of one package in a list and lets the user pick them into the shared
 * MSelectedResources store, one row at a time or all at once. startPackageDetail passes the
 * package id and name as extras. onStart asks PackageDetailPresenter to load the detail, and the
 * presenter reports back through the IView callbacks, which switch FrameWrapper frames and fill
 * PackageDetailAdapter. Selection is never kept here: each row toggle and the select-all header
 * write to MSelectedResources, then the row and the select-all checkbox are redrawn from what that
 * store reports.
 */
package com.lorvavik.prepare.magicmirror.detail

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.AppBarLayout
import com.lorvavik.okaytitlebar.TitleBar
import com.lorvavik.phone.commons.views.OkErrorView
import com.lorvavik.phone.commons.widgets.divider.RecycleViewItemDecoration
import com.lorvavik.phone.commons.widgets.frame.FrameWrapper
import com.lorvavik.prepare.R
import com.lorvavik.prepare.beans.LessonDetail
import com.lorvavik.prepare.beans.ResourceBean
import com.lorvavik.prepare.detail.pack.PackageDetailContract
import com.lorvavik.prepare.detail.pack.PackageDetailPresenter
import com.lorvavik.prepare.magicmirror.bean.MirrorResListResp
import com.lorvavik.prepare.magicmirror.dat.MSelectedResources
import com.lorvavik.teacher.phone.widgets.library.frame.FrameViewLayout
import com.lorvavik.teacher.phone.widgets.library.toast.ToastCompat

class MagicMirrorPackageDetailActivity : AppCompatActivity(), PackageDetailContract.IView {

    companion object {
        /**
         * initView and loadData read the "resId" and "name" extras back; this class never reads
         * "activity.task".
         */
        fun startPackageDetail(context: Context, packageId: String, packageName: String) {
            val intent = Intent(context, MagicMirrorPackageDetailActivity::class.java)
            intent.putExtra("resId", packageId)
            intent.putExtra("name", packageName)
            intent.putExtra("activity.task", "detail")
            context.startActivity(intent)
        }
    }

    private var adapter: PackageDetailAdapter? = null
    private lateinit var packDetailPresenter: PackageDetailPresenter
    private lateinit var frameWrapper: FrameWrapper

    /**
     * Passed as the callback to both MSelectedResources.add calls; when it runs is up to that
     * store.
     */
    private var overflow: () -> Unit = {
        ToastCompat.customToast(applicationContext, R.string.lesson_release_max_count)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_magic_mirror_detail)
        initView()
    }

    private fun initView() {
        // Frames this class selects: 1 while loading, 0 once resources are shown, 2 when there are
        // none; onFailed passes the errorLayout view id.
        frameWrapper = FrameWrapper(findViewById<FrameViewLayout>(R.id.frameView), R.style.HomeFrameStyle)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        initCoordinatorLayout(recyclerView)
        val decoration = RecycleViewItemDecoration()
        decoration.setColorDrawable(ContextCompat.getColor(this, R.color.commonBgColor))
        decoration.setStrokeWidth(resources.getDimensionPixelOffset(R.dimen.dividerSize))
        decoration.setDivideHorizontalPadding(resources.getDimensionPixelOffset(R.dimen.dividerSize))
        recyclerView.addItemDecoration(decoration)

        // The adapter must exist before initViewListener runs, because the item listener is
        // attached through adapter?; with a null adapter it would be skipped silently.
        adapter = PackageDetailAdapter()
        recyclerView.adapter = adapter

        packDetailPresenter = PackageDetailPresenter()
        // The view is attached here, before onStart calls loadData, so presenter callbacks have a
        // target.
        packDetailPresenter.setBaseView(this)
        val name = intent.getStringExtra("name")
        if (name != null) {
            setTitleName(name)
        }
        initViewListener()

    }

    //处理滑动悬停效果
    private fun initCoordinatorLayout(recyclerView: RecyclerView) {
        val rlAll = findViewById<View>(R.id.rlAll)
        val barLayout = findViewById<AppBarLayout>(R.id.appBarLayout)
        // Starts false, so the compact branch stays idle until the expanded branch has run once;
        // after that each state change is applied once per switch, while the expanded branch
        // reapplies on every offset callback.
        var isShowMin = false //当前是否显示了最大的
        barLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            val height = findViewById<View>(R.id.rlAll).height
            val scrollY = recyclerView.top - height
            val padding = resources.getDimensionPixelOffset(R.dimen.dp_16)
            // verticalOffset is 0 when the app bar is fully expanded and goes negative as it
            // collapses. Example: rlAll 120px high and recyclerView top 400 give scrollY 280, so
            // compact styling starts once the offset reaches -280 and rlAll's bottom has moved up
            // to 120 or less.
            if (scrollY + verticalOffset <= 0 && rlAll.bottom + verticalOffset <= height) {
                if (!isShowMin) return@OnOffsetChangedListener
                //设置显示最小的
                if (Build.VERSION.SDK_INT >= 21) appBarLayout.elevation =
                    resources.getDimension(R.dimen.dp_1)
                val paddingTopAndBottom = resources.getDimensionPixelOffset(R.dimen.dp_14)
                // Compact style: no side padding on the bar, a plain white background, a 1dp
                // elevation, and 16dp side plus 14dp vertical padding moved onto llAll.
                appBarLayout.setPadding(0, 0, 0, 0)
                rlAll!!.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.white
                    )
                )
                findViewById<View>(R.id.llAll).setPadding(padding, paddingTopAndBottom, padding, paddingTopAndBottom)
                isShowMin = false
            } else {
                //设置显示最大的
                if (Build.VERSION.SDK_INT >= 21) appBarLayout.elevation = 0f
                val topAndBottomPadding = resources.getDimensionPixelOffset(R.dimen.dp_20)
                // Expanded style: the 16dp side padding moves to the bar, a rounded background, no
                // elevation, and only 20dp vertical padding on llAll.
                appBarLayout.setPadding(padding, 0, padding, 0)
                rlAll!!.setBackgroundResource(
                    R.drawable.bg_teach_background_round_layout
                )
                findViewById<View>(R.id.llAll).setPadding(0, topAndBottomPadding, 0, topAndBottomPadding)
                isShowMin = true
            }
        })
    }

    override fun onStart() {
        super.onStart()
        loadData()
    }

    private fun loadData() {
        val packageId = intent.getStringExtra("resId")
        // Loads only while the presenter holds no detail, so returning to the screen does not
        // reload after a success. The retry button goes through the same check.
        if (packDetailPresenter.getDetailInfo() == null) {
            packDetailPresenter.loadDetail(this, packageId)
        }
    }

    override fun onErrorFinish(errorMsg: String) {
        if (errorMsg != null) {
            ToastCompat.customToast(applicationContext, errorMsg)
        }
        finish()
    }

    override fun onLoading() {
        frameWrapper.setFrame(1)
    }

    override fun onSuccess(detail: LessonDetail) {
        setTitleName(detail.name)
        val appBarLayout = findViewById<AppBarLayout>(R.id.appBarLayout)
        // Shown on every success, including the case with no resources.
        appBarLayout.visibility = View.VISIBLE
        val resources = detail.resources
        // Null and empty lists both lead to the empty frame, and the adapter is not updated. The
        // select-all click then only shows the loading toast.
        if (resources == null || resources.isEmpty()) {
            onEmpty()
        } else {
            frameWrapper.setFrame(0)
            adapter?.notifyData(resources)
            notifySelectedAllView(resources)
        }
    }

    private fun setTitleName(title: String?) {
        val titleBar = findViewById<TitleBar>(R.id.titleBar)
        // If the title bar's centre view is not a TextView, the title is quietly left unchanged.
        val centerTv: TextView? = if (titleBar.centerLayout is TextView) titleBar.centerLayout as TextView else null
        centerTv?.text = title
    }

    override fun onFailed(errorCode: Int, msg: String) {
        frameWrapper.setFrame(R.id.errorLayout)
    }

    override fun onEmpty() {
        frameWrapper.setFrame(2)
    }

    override fun onDestroy() {
        // The presenter is released before the activity tears down.
        packDetailPresenter.onDestroy()
        super.onDestroy()
    }

    private fun initViewListener() {
        findViewById<TitleBar>(R.id.titleBar).setNavigationClickListener {
            finish()
        }
        findViewById<OkErrorView>(R.id.errorLayout).addRetryClickListener {
            loadData()
        }
        adapter?.addItemClickListener(object : PackageDetailAdapter.OnItemClickListener {
            override fun onItemClick(view: View, resourceBean: ResourceBean) {
                MagicMirrorDetailStyle.startResourceDetailActivity(
                        this@MagicMirrorPackageDetailActivity,
                        resourceBean.resId!!,
                        resourceBean.resType,
                        resourceBean.fileType!!,
                        resourceBean.name
                )
            }

            // resId must be numeric, because toLong throws NumberFormatException otherwise. The
            // row flips between removed and added, then only that position is redrawn and the
            // select-all icon is recomputed from the store.
            override fun onChangeCheck(view: View, resourceBean: ResourceBean, position: Int) {
                val resId = resourceBean.resId
                if (resId != null) {
                    if (isSelected(resId)) {
                        MSelectedResources.remove(resourceBean.resId!!.toLong())
                    } else {
                        MSelectedResources.add(conversionResource(resourceBean), overflow)
                    }
                    adapter?.notifyItemChanged(position)
                    notifySelectedAllView(adapter?.getData()!!)
                }
            }
        })

        // If the checkbox shows all selected, every id in the list is removed. Otherwise only the
        // rows not yet selected are added, in a single call, so no resource is added twice.
        // Because the icon is then recomputed from the store rather than flipped, it stays
        // unchecked if the store did not take every item.
        findViewById<RelativeLayout>(R.id.rlAll).setOnClickListener {
            val data = adapter?.getData()
            if (data.isNullOrEmpty()) {
                ToastCompat.customToast(applicationContext, R.string.lesson_resource_loading)
            } else {
                val checkboxImage = findViewById<ImageView>(R.id.checkboxImage)
                // 全部取消
                if (checkboxImage.isSelected) {
                    MSelectedResources.remove(data!!.map { it.resId!!.toLong() })
                } else {
                    val unSelected = data!!.filter {
                        !isSelected(it.resId!!)
                    }
                    MSelectedResources.add(unSelected.map {
                        conversionResource(it)
                    }, overflow)
                }
                notifySelectedAllView(data)
                adapter?.notifyDataSetChanged()
            }
        }
    }

    private fun notifySelectedAllView(resources: List<ResourceBean>) {
        // find stops at the first unselected resource, and the checkbox is checked only when there
        // is none. An empty list would also count as all selected, but callers pass only non-empty
        // lists.
        val unSelectedBeans = resources.find {
            !isSelected(it.resId!!)
        }
        val checkboxImage = findViewById<ImageView>(R.id.checkboxImage)
        checkboxImage.isSelected = unSelectedBeans == null
    }

    private fun isSelected(resId: String): Boolean {
        // Selection is looked up in the shared store by the numeric id, so it persists beyond this
        // screen and is shared with other users of MSelectedResources.
        return MSelectedResources.selected(resId.toLong())
    }

    private fun conversionResource(resourceBean: ResourceBean): MirrorResListResp.ResourceInfo {
        // Copies the fields the store keeps; a null resId becomes a null Long instead of throwing.
        return MirrorResListResp.ResourceInfo().apply {
            this.resId = resourceBean.resId?.toLong()
            this.name = resourceBean.name
            this.fileType = resourceBean.fileType
            this.resType = resourceBean.resType
            this.isFavorite = resourceBean.isFavorite
            this.isMine = resourceBean.isMine
        }
    }
}
