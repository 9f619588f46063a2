/*
 * Its companion holds regex strings that accept exactly four or exactly eleven digits, plus a
 * length check on content.
 */
package com.lorvavik.phone.person.center.utils

class RegularUtil {


    companion object{
        public var VERTIFY_FOUR_REGUALR = "^\\d{4}$"
        var MOBILE_REGUALR = "^\\d{11}$"

        fun matchContent(content: String, regular: String): Boolean {
            return content.length>= regular.toInt()
        }
    }
}
