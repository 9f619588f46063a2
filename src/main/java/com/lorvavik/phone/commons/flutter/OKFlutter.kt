/*
 * Hands out the shared GlobalFlutterInvoke singleton as a FlutterInvoke.
 */
package com.lorvavik.phone.commons.flutter

object OKFlutter {

    fun getGlobalFlutterInvoke(): FlutterInvoke {
        return GlobalFlutterInvoke
    }
}
