/*
 * Presents a three-level catalog tree for one system, lets the user pick an entry and returns it
 * to the caller as the activity result. onCreate reads the previously selected catalog from the
 * intent and asks CatalogPresenter for that system's tree. ongetLevelsSuccess flattens the tree in
 * preorder into DocuBean rows, marks the saved path as expanded and selected, and scrolls to it.
 * The title and list icon open a system list that is shown through ShowKView. Picking a system
 * there reloads the tree without restoring the saved path. A row click sends the
 * LastSelectedCatalogBean back with the current systemId and systemName.
 */
package com.lorvavik.prepare.catalog.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lzy.okgo.OkGo
import com.lorvavik.phone.commons.views.OkErrorView
import com.lorvavik.phone.commons.widgets.frame.FrameWrapper
import com.lorvavik.prepare.R
import com.lorvavik.prepare.beans.CatalogLevelBean
import com.lorvavik.prepare.beans.LastSelectedCatalogBean
import com.lorvavik.prepare.catalog.adapters.CatalogAdpter
import com.lorvavik.prepare.catalog.adapters.KlistAdpter
import com.lorvavik.prepare.catalog.base.ICatalogView
import com.lorvavik.prepare.catalog.beans.DocuBean
import com.lorvavik.prepare.catalog.beans.KLevelBean
import com.lorvavik.prepare.catalog.beans.KListBean
import com.lorvavik.prepare.catalog.beans.Kbean
import com.lorvavik.prepare.utils.ToastUtil
import com.lorvavik.teacher.phone.widgets.library.frame.FrameViewLayout

import java.io.Serializable

/**
 * Acts as the click listener for both adapters and for its own views, and as the view that
 * receives CatalogPresenter's callbacks.
 */
class CatalogActivity : Activity(), CatalogAdpter.ItemClickLis, View.OnClickListener,
    KlistAdpter.KClickListener, ICatalogView {

    override fun onKClick(kbean: Kbean) {
        // Once the user switches system, the saved path belongs to a different tree, so
        // ongetLevelsSuccess must stop applying it; no code sets this back to true.
        needhandle = false//最后一次使用的目录 只使用一次
        catalogPresenter?.getThreeLevel(kbean.id.toString())
        frameWrapper?.setFrame(1)
        systemId = kbean.id.toString()
        systemName = kbean.name
        tvTitle.setText(systemName)
        showKDialog.dismiss()
    }

    private fun onRetry() {
        // Reloads the tree for whichever system was last chosen; needhandle is left as it is, so a
        // retry of the first load still restores the saved path.
        catalogPresenter?.getThreeLevel(systemId.toString())
        frameWrapper?.setFrame(1)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.iv_back -> finish()
            R.id.k_title, R.id.iv_look_list -> {
                // The title and the list icon both toggle: a visible container is hidden,
                // otherwise the system list is requested and onGetKListSuccess fills it.
                if (rlKContainer.visibility == View.VISIBLE) {
                    rlKContainer.visibility = View.INVISIBLE
                } else {
                    catalogPresenter?.showKList()
                }
            }
            else -> {
            }
        }
    }

    /**
     * 选择结束 返回
     */
    override fun onItemClick(bean: LastSelectedCatalogBean) {
        // The bean from the adapter carries only the chosen levels; the current system id and name
        // are written onto it before it is returned.
        bean.systemId = systemId
        bean.name = systemName
        var intent = Intent()
        // The result uses the same CATALOG key the caller uses to pass the previous selection in.
        intent.putExtra(CATALOG, bean as Serializable)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Index in the full flattened list of the saved first-level row, set by
     * getDataFromLastCataInKLevel; it stays null when nothing matched.
     */
    var dataPos: Int? = null

    /**
     * 从Bean中 取到最后一次使用的目录
     */
    fun handleCata(cata: LastSelectedCatalogBean): CatalogLevelBean {
        var bean = CatalogLevelBean()
        // The saved selection is a nested chain: children is level one, children.children is level
        // two, and the next is level three; a missing link yields an Item whose name and id are
        // null.
        bean.first = CatalogLevelBean.Item(cata.children?.name, cata.children?.id)
        bean.second =
            CatalogLevelBean.Item(cata.children?.children?.name, cata.children?.children?.id)
        bean.third = CatalogLevelBean.Item(
            cata.children?.children?.children?.name,
            cata.children?.children?.children?.id
        )
        return bean
    }

    /**
     * True only until the user picks a system in onKClick, so the saved path is applied to the
     * first tree load alone.
     */
    var needhandle: Boolean = true
    /**
     * Saved three-level path built by handleCata; it is null when the intent carried no selection.
     */
    var catalogBean: CatalogLevelBean? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_catalog)
        linearLayoutManager = LinearLayoutManager(this)
        rvLevel = findViewById(R.id.rv_levels)
        catalogAdpter = CatalogAdpter(this, rvLevel)
        catalogAdpter.setItemClickLis(this)
        tvTitle = findViewById(R.id.k_title)
        ivBack = findViewById(R.id.iv_back)
        rlKContainer = findViewById(R.id.rl_k_container)
        rvKList = findViewById(R.id.rv_klist)
        ivLookList = findViewById(R.id.iv_look_list)
        tvTitle.setOnClickListener(this)
        ivBack.setOnClickListener(this)
        ivLookList.setOnClickListener(this)
        // A missing or wrongly typed extra gives null, and then no tree is requested.
        var cata: LastSelectedCatalogBean? =
            getIntent().getSerializableExtra(CATALOG) as? LastSelectedCatalogBean
        catalogPresenter = CatalogPresenter(this, this)

        frameWrapper = FrameWrapper(
            findViewById<FrameViewLayout>(R.id.cataFrameView),
            R.style.HomeFrameStyle
        )
        frameWrapper!!.setContentDisplay(false)
        showKDialog = ShowKView(this, rlKContainer)

        findViewById<OkErrorView>(R.id.errorLayout).addRetryClickListener { onRetry() }
        if (cata != null) {
            // Without a systemId no request is made, so the screen stays in whatever frame the
            // wrapper started in.
            if (!cata.systemId.isNullOrEmpty()) {
                catalogPresenter?.getThreeLevel(cata.systemId!!)
                frameWrapper?.setFrame(1)
                systemId = cata.systemId
            }
            if (!cata.name.isNullOrEmpty()) {
                tvTitle.setText(cata.name)
                systemName = cata.name
            }
            // The path is built even if systemId was empty, but it is only read when a tree load
            // succeeds.
            catalogBean = handleCata(cata)


        }
    }

    /**
     * 根据最后一次使用信息 获取目录遍历书 在list中的位置
     * @param datas 遍历树结果集合
     * @return 位置
     */
    fun getRvPos(datas: ArrayList<DocuBean>): Int {
        var pos = 0

        var shownItems: ArrayList<DocuBean> = ArrayList()

        // The adapter shows only rows whose shouldShow is set, so the scroll target must be
        // counted among those rows and not in datas.
        for (bean in datas) {
            if (bean.shouldShow) {
                shownItems.add(bean)
            }
        }

        if (dataPos != null) {

            var bean = datas.get(dataPos!!)
            // Example: if rows 0, 2 and 4 are shown and dataPos is 2, the result is 1; if the
            // saved row is not shown, indexOf gives -1.
            pos = shownItems.indexOf(bean)

        }

        return pos
    }

    /**
     * 设置最后一次使用  已选中状态
     * @param datas 层级遍历树的集合
     */
    private fun getDataFromLastCataInKLevel(datas: ArrayList<DocuBean>?) {
        // Marks the saved path inside the flattened list so the adapter opens on it; the rows'
        // flags are changed in place.
        if (datas == null || datas.isEmpty()) {
            return
        }
        var catalogBean = catalogBean
        catalogBean?.let {
            var catalogLevel1 = catalogBean.first?.id
            catalogLevel1?.let {
                for (bean in datas) {
                    // Ids are compared across every row, not only level-zero ones, and the loop
                    // breaks after the first match.
                    if (bean.id == catalogBean.first.id) {
                        bean.expand = true
                        bean.isSelected = true
                        var pos = datas.indexOf(bean)
                        // Only the first-level index is kept, so scrolling always targets the
                        // level-one row of the path.
                        dataPos = pos

                        catalogLevel1 = catalogBean.second?.id
                        if (catalogLevel1 != null) {
                            // The adapter's getChildLevels returns the rows under the row at pos;
                            // all of them are made visible, not only the matching one.
                            val beans = catalogAdpter.getChildLevels(pos, datas)
                            if (beans != null && beans.size > 0) {
                                for (bean in beans) {
                                    bean.shouldShow = true
                                    if (bean.id == catalogBean.second.id) {
                                        bean.expand = true
                                        bean.isSelected = true
                                        // The same local is reused for each deeper level's id, and
                                        // a null id stops the descent at that level.
                                        catalogLevel1 = catalogBean.third?.id
                                        pos = datas.indexOf(bean)
                                        if (catalogLevel1 != null) {
                                            val childBeans = catalogAdpter.getChildLevels(pos, datas)
                                            if (childBeans != null && childBeans.size > 0) {
                                                for (child in childBeans) {
                                                    child.shouldShow = true
                                                    if (child.id == catalogBean.third.id) {
                                                        // Level three is only selected, never expanded,
                                                        // since the tree has no deeper level to open.
                                                        child.isSelected = true
                                                    }
                                                }

                                            }
                                        }

                                    }
                                }
                            }
                        }
                        // Leaving after the first match keeps later rows with the same id from
                        // taking the selection.
                        break
                    }
                }
            }
        }


    }

    /**
     * 设置Adapter 数据
     * @param datas 层级遍历树的集合
     */
    private fun setRvData(datas: ArrayList<DocuBean>?) {
        // Adapter and layout manager are set again on each load; setData then replaces the rows.
        rvLevel.setAdapter(catalogAdpter)
        rvLevel.setLayoutManager(linearLayoutManager)
        catalogAdpter.setData(datas)
    }

    /**
     * Shared buffer filled by getKLevel; every dealTreeToList call clears and returns this same
     * instance.
     */
    val arrayList = ArrayList<DocuBean>()

    /**
     * 知识点 3级列表
     *
     * @param root 原始树
     * @return 层级遍历树结果集合
     */
    fun dealTreeToList(root: KLevelBean): ArrayList<DocuBean> {
        arrayList.clear()
        var level: Int = 0
        // Direct children of the root become level 0; the root itself is not a row.
        for (children in root.children) {
            getKLevel(children, level)
        }
        return arrayList
    }

    /**
     * 知识点 3级列表 先序遍历
     *
     * @param levelBean 根
     * @param level 层级
     */
    private fun getKLevel(levelBean: KLevelBean.Children, level: Int) {
        var docuBean: DocuBean? = null
        docuBean = DocuBean(level, "${levelBean.id}", levelBean.name)
        arrayList.add(docuBean)
        // Preorder: a parent is added before its children. Example: root with A(B, C) and D gives
        // A0, B1, C1, D0, with hasChilren set on A.
        if (levelBean.children != null && levelBean.children.size > 0) {
            docuBean.hasChilren = true
            for (children in levelBean.children) {
                getKLevel(children, level + 1)
            }
        }
    }

    override fun ongetLevelsSuccess(kBean: KLevelBean) {
        // A tree with no top-level children switches the wrapper to frame 2 and leaves the list as
        // it was.
        if (kBean.children != null && !kBean.children.isEmpty()) {
            //树分层遍历
            val list: ArrayList<DocuBean>? = dealTreeToList(kBean)
            //设置最后一次使用  已选中状态
            if (needhandle) {
                // Flags must be set before setRvData so the adapter receives the already expanded
                // and selected rows.
                getDataFromLastCataInKLevel(list)
            }
            //设置Adapter 数据
            setRvData(list)
            // Scrolling happens only when a saved first-level row was found and the load is still
            // the initial one.
            if (dataPos != null && needhandle) {
                val pos = getRvPos(list!!)
                rvLevel.scrollToPosition(pos)
            }
            frameWrapper?.setFrame(0)
        } else {
            frameWrapper?.setFrame(2)

        }

    }

    override fun ongetLevelsFail(msg: String) {
        // The error layout's view id is passed as the frame to show; its retry button calls
        // onRetry.
        frameWrapper?.setFrame(R.id.errorLayout)
    }

    /**
     * 展示 学段
     */
    override fun onGetKListSuccess(kList: KListBean) {
        var list: ArrayList<Kbean> = ArrayList<Kbean>()
        for (bean in kList.systemList) {
            var kbean: Kbean = Kbean()
            kbean.id = bean.id
            kbean.name = bean.name
            list.add(kbean)
            // Ids are compared as strings because systemId is kept as a String; when systemId is
            // null no entry is marked.
            if (systemId.equals(bean.id.toString())) {
                kbean.isSelect = true
            }
        }
        showKDialog.show(list)
    }

    override fun onGetKListFail(msg: String) {
        ToastUtil.toast(this, msg)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels every OkGo request on the shared client that carries the presenter object as its
        // tag.
        OkGo.cancelTag(OkGo.getInstance().okHttpClient, catalogPresenter)
    }

    /**
     * Id and name of the system whose tree is shown; they come from the intent first and later
     * from onKClick.
     */
    var systemId: String? = null
    var systemName: String? = null
    lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var rvLevel: RecyclerView
    lateinit var catalogAdpter: CatalogAdpter
    lateinit var tvTitle: TextView
    lateinit var ivBack: ImageView
    lateinit var rlKContainer: RelativeLayout
    lateinit var rvKList: RecyclerView
    lateinit var showKDialog: ShowKView
    lateinit var ivLookList: ImageView
    var catalogPresenter: CatalogPresenter? = null
    var frameWrapper: FrameWrapper? = null

    companion object {
        /**
         * Extra key used both for the incoming saved selection and for the returned result.
         */
        var CATALOG = "catalog"
    }
}
