/*
 * Tracks the currently selected catalog and keeps a title bar and its listeners in step with it.
 * It is the view side of LastKnowledgeContract. checkDirectory asks LastKnowledgePresenter to
 * load, and onSuccess either fires emptyListener on a null result or passes the bean to
 * loadSuccess and applies it. Applying a catalog finds its deepest child and stores both the
 * catalog and that child. It also writes the child's name into the title bar. The refresh listener
 * fires only when the system id or the child id differs from what was stored. onDestroy cancels
 * OkGo requests registered under this class's tag.
 */
package com.lorvavik.prepare.recommend.knoledge

import android.content.Context

import com.lzy.okgo.OkGo
import com.lorvavik.okaytitlebar.TitleBar
import com.lorvavik.prepare.beans.LastSelectedCatalogBean
import com.lorvavik.prepare.beans.SelectedCatalogBean
import com.lorvavik.prepare.recommend.base.HomePageConstant

class KnowledgeDataWrapper(val titleBar: TitleBar, moduleType: Int = HomePageConstant.prepareLessonsModule, var emptyListener: () -> Unit) : LastKnowledgeContract.ILastKnowledgeView {
    val TAG: String = KnowledgeDataWrapper::class.java.simpleName
    //当前选择的最新目录，包括系统、父级目录
    private var selectedSystem: LastSelectedCatalogBean? = null

    //当前选择的目录(只包含最子集目录)
    private var lastStore: SelectedCatalogBean? = null

    /**
     * The presenter is created with this wrapper as its view and the given module type.
     */
    private var presenter: LastKnowledgePresenter = LastKnowledgePresenter(this, moduleType)

    //通知刷新列表数据
    private var changeDirectoryListener: (isChangeDirectory: Boolean, lastStore: SelectedCatalogBean, selectedSystem: LastSelectedCatalogBean) -> Unit = { _, _, _ -> }
    private var loadSuccess: (system: LastSelectedCatalogBean) -> Unit = { }

    private var loadFailed: () -> Unit = {}

    fun setChangeDirectoryListener(l: (isChangeDirectory: Boolean, lastStore: SelectedCatalogBean, selectedSystem: LastSelectedCatalogBean) -> Unit) { changeDirectoryListener = l }
    fun setLoadSuccess(loadSuccess: (system: LastSelectedCatalogBean) -> Unit) { this.loadSuccess = loadSuccess }
    fun setLoadFailed(l: () -> Unit) { loadFailed = l }

    /**
     * Both branches call loadKnowledge, so each call reloads whatever is already stored.
     */
    fun checkDirectory() {
        if (selectedSystem == null || lastStore == null) {
            loadKnowledge()
        } else {
            loadKnowledge()
        }
    }

    private fun onRefreshDirectory(isChangeDirectory: Boolean) {
        // The non-null assertions depend on changeDirectory assigning both fields before calling
        // this.
        changeDirectoryListener.invoke(isChangeDirectory, lastStore!!, selectedSystem!!)
    }

    private fun loadKnowledge() {
        presenter.loadKnowledge()
    }


    override fun onSuccess(lastSelectedCatalogBean: LastSelectedCatalogBean?) {
        if (lastSelectedCatalogBean == null) {
            emptyListener.invoke()
        } else {
            loadSuccess.invoke(lastSelectedCatalogBean)
            changeDirectory(lastSelectedCatalogBean)
        }

    }

    fun onDirectoryChange(context: Context?, lastSelectedCatalogBean: LastSelectedCatalogBean) {
        changeDirectory(lastSelectedCatalogBean)
        // Local state and the title are updated before the presenter hears of the change.
        presenter.onDirectoryChange(lastSelectedCatalogBean)
    }

    private fun changeDirectory(lastSelectedCatalogBean: LastSelectedCatalogBean) {
        // The top-level bean must have children, because the non-null assertion throws otherwise.
        val lastStoreKnowledge = getLastStoreKnowledge(lastSelectedCatalogBean.children!!)
        // The comparison has to run before the assignments below, because it compares against the
        // previous selection.
        val isSameDirectiory = isSameDirectory(lastSelectedCatalogBean, lastStoreKnowledge)
        selectedSystem = lastSelectedCatalogBean
        lastStore = lastStoreKnowledge
        titleBar.navigationLayout?.setNavigationTitle(lastStoreKnowledge.name)
        if (!isSameDirectiory) {
            onRefreshDirectory(true)
        }
    }

    private fun isSameDirectory(system: LastSelectedCatalogBean, knowledge: SelectedCatalogBean): Boolean {
        var isSameDirectory = false
        // On the first load both fields are null, so the result is false and a refresh fires. With
        // a stored system 7 and child 3, a new system 7 with child 5 also gives false.
        if (selectedSystem != null && lastStore != null) {
            if (selectedSystem?.systemId == system.systemId) {
                if (lastStore?.id == knowledge.id) {
                    isSameDirectory = true
                } else {
                    isSameDirectory = false
                }
            }
        }
        return isSameDirectory
    }


    /**
     * Recurses through children until one has none; for a chain A→B→C it returns C.
     */
    private fun getLastStoreKnowledge(selectedCatalogBean: SelectedCatalogBean): SelectedCatalogBean {
        var lastStoreKnowledge = selectedCatalogBean
        if (selectedCatalogBean.children != null) {
            lastStoreKnowledge = getLastStoreKnowledge(selectedCatalogBean.children!!)
        }
        return lastStoreKnowledge
    }


    override fun onFailed(errorCode: Int, msg: String) {
        loadFailed.invoke()
    }

    override fun getOkayTag(): Any? {
        return TAG
    }

    override fun tokenInvalid() {

    }


    fun getSelectedKnowledge(): LastSelectedCatalogBean? {
        return selectedSystem
    }

    /**
     * JvmName gives this getter its own JVM name so it does not clash with getSelectedKnowledge();
     * both return selectedSystem.
     */
    val selectedKnowledge: LastSelectedCatalogBean?
        @JvmName("selectedKnowledge") get() = selectedSystem

    /**
     * Cancels requests by the same TAG that getOkayTag reports.
     */
    fun onDestroy() {
        OkGo.getInstance().cancelTag(getOkayTag())
    }
}
