/*
 * An id and name pair; the id defaults to zero and the name to null.
 */
package com.lorvavik.prepare.beans

class SystemBean {
    var id = 0
    var name: String? = null

    override fun toString(): String {
        return "SystemBean(id=$id, name=$name)"
    }
}
