/*
 * Supplies base URLs: baseUrl returns OKUrls.app_domain while isMoco stays false, otherwise a mock
 * address; h5BaseUrl always returns OKUrls.h5_domain.
 */
package com.lorvavik.phone.person_center.net

import com.lorvavik.phone.commons.net.urls.OKUrls

object ServerApi {
    private val isMoco = false

    @JvmStatic
    val baseUrl: String
        get() = if (!isMoco) {
            OKUrls.app_domain
        } else {
            "http://mock.example/mockjs/461/"
        }

    @JvmStatic
    val h5BaseUrl: String
        get() = OKUrls.h5_domain
}
