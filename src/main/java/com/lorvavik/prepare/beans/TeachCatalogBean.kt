/*
 * Wraps a nullable list of SystemBean entries; toString prints the list through the list's own
 * toString.
 */
package com.lorvavik.prepare.beans

class TeachCatalogBean {
    var systemList: ArrayList<SystemBean>? = null
    override fun toString(): String {
        return "TeachCatalogBean(systemList=$systemList)"
    }
}
