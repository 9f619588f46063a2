/*
 * Serializable, subclassable holder of a Flutter route, plus a constant key string.
 */
package com.lorvavik.phone.commons.flutter

import java.io.Serializable

open class OKFlutterPageExtra(val route: String) : Serializable {

    companion object {
        const val key_extra = "f_ext"
    }
}
