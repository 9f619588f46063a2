/*
 * Supplies the server base address: the shared app domain, unless isMoco switches it to a fixed
 * mock address.
 */
package com.lorvavik.prepare.net

import com.lorvavik.phone.commons.net.urls.OKUrls

/**
 * 服务控制类及环境切换
 */
object ServerApi {
    private val isMoco = false

    @JvmStatic
    val baseUrl: String
        get() {
            return if (!isMoco) {
                OKUrls.app_domain
            } else "http://moco.example/mockjsdata/440/"
        }
}
