/*
 * One catalogue node with a name, an integer systemId and a single KnowledgeCatalogSubBean child;
 * toString omits name.
 */
package com.lorvavik.prepare.beans

class KnowledgeCatalogBean {
    var children //  子级
            : KnowledgeCatalogSubBean? = null
    var name: String? = null
    var systemId //  系统目录主键ID
            = 0

    override fun toString(): String {
        return "KnowledgeCatalogBean(children=$children, systemId=$systemId)"
    }
}
