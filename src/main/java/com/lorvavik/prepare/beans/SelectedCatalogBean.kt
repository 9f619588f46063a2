/*
 * A Serializable chain of selected catalogue levels, one child each; toString prints every level
 * below.
 */
package com.lorvavik.prepare.beans

import java.io.Serializable

class SelectedCatalogBean : Serializable {
    var id: String? = null
    var name: String? = null
    var children: SelectedCatalogBean? = null

    override fun toString(): String {
        return "SelectedCatalogBean(id=$id, name=$name, children=$children)"
    }
}
