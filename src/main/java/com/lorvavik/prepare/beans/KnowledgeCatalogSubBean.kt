/*
 * One catalogue node with at most one child; toString prints the whole chain below it.
 */
package com.lorvavik.prepare.beans

class KnowledgeCatalogSubBean {
    var id: String? = null
    var name: String? = null
    var children: KnowledgeCatalogSubBean? = null

    override fun toString(): String {
        return "KnowledgeCatalogSubBean(id=$id, name=$name, children=$children)"
    }
}
