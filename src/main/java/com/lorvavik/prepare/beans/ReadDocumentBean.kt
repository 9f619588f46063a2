/*
 * A Serializable holder for a resource id and type plus two publish flags, with a toString that
 * prints all four fields.
 */
package com.lorvavik.prepare.beans

import java.io.Serializable

class ReadDocumentBean : Serializable {
    var resId: String? = null
    var resType: String? = null
    var addToPublish = false
    var showAddToPublish = false

    override fun toString(): String {
        return "ReadDocumentBean(" +
                "resId=$resId, resType=$resType, addToPublish=$addToPublish, showAddToPublish=$showAddToPublish)"
    }
}
