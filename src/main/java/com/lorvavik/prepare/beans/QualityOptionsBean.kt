/*
 * A named option paired with its url; either may be null.
 */
package com.lorvavik.prepare.beans

class QualityOptionsBean {
    var name: String? = null
    var url: String? = null
}
