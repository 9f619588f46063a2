/*
 * Serializable holder pairing a resource id and type string with two add-to-publish flags;
 * toString prints all four.
 */
package com.lorvavik.phone.commons.resource.beans

import java.io.Serializable

class ReadDocumentBean : Serializable {

    var resId: String? = null
    var resType: String? = null
    var addToPublish = false
    var showAddToPublish = false


    override fun toString(): String {
        return "ReadDocumentBean(resId=$resId, resType=$resType, addToPublish=$addToPublish, showAddToPublish=$showAddToPublish)"
    }
}
