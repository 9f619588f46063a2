/*
 * Exposes the saved delegate IP and port, read from storage again on each access.
 */
package com.lorvavik.phone.commons.net

object FlutterDelegateInfo {
    val IP get() = getIPInternal()

    val port get() = getPortInternal()
}
