/*
 * A name with its count; the count starts at zero.
 */
package com.lorvavik.prepare.beans

class ResStatisticBean {
    var name: String? = null
    var count = 0
}
