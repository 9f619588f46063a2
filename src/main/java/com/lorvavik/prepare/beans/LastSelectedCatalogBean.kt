/*
 * Serializable record of a selected catalogue node, where systemId is a nullable String, unlike
 * the Int in KnowledgeCatalogBean.
 */
package com.lorvavik.prepare.beans

import java.io.Serializable

class LastSelectedCatalogBean : Serializable {
    var name: String? = null
    var children: SelectedCatalogBean? = null
    var systemId //  系统目录主键ID
            : String? = null

    override fun toString(): String {
        return "LastSelectedCatalogBean(children=$children, name=$name, systemId=$systemId)"
    }
}
