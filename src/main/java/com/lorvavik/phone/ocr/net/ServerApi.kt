/*
 * Supplies the server base URL, returning the shared app domain unless isMoco is set, which
 * selects a fixed mock address.
 */
package com.lorvavik.phone.ocr.net

import com.lorvavik.phone.commons.net.urls.OKUrls

object ServerApi {
    private val isMoco = false

    @JvmStatic
    val baseUrl: String
        get() {
            val url = if (!isMoco) {
                OKUrls.app_domain
            } else {
                "http://mock-server.example/mockjs/461/"
            }
            return url
        }
}
