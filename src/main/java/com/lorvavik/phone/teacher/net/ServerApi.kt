/*
 * Exposes baseUrl, recomputed on every read: while isMoco is false it returns
 * Domain.newInstance().appDomain(), otherwise a fixed literal address.
 */
package com.lorvavik.phone.teacher.net

import com.lorvavik.phone.commons.net.Domain

/**
 * @函数功能:ServerApi配置
 */
object ServerApi {
    private const val isMoco = false

    @JvmStatic
    val baseUrl: String
        get() {
            return if (!isMoco) {
                Domain.newInstance().appDomain()
            } else {
                "http://moco.example/mockjsdata/440/"
            }
        }
}
