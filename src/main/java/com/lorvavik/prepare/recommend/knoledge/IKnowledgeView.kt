package com.lorvavik.prepare.recommend.knoledge

import com.lorvavik.prepare.beans.LastSelectedCatalogBean
import com.lorvavik.prepare.beans.SelectedCatalogBean

/**
 * 关于最近浏览目录刷新的View接口
 */
interface IKnowledgeView {
    /**
     * 选择的目录发生变化
     * @param [systemCatalog] 当前选择的系统最新目录(包含系统，父级目录)
     * @param [lastStore] 最近一次选择的目录信息
     */
    fun onDirectoryChange(systemCatalog: LastSelectedCatalogBean, lastStore: SelectedCatalogBean)

    /** 获取网络上最近浏览目录成功 [systemCatalog] 最近浏览的目录*/
    fun loadSuccessDirectory(systemCatalog: LastSelectedCatalogBean)

    /** 最近浏览目录为空 */
    fun emptyDirectory()

}
