package com.lorvavik.phone.commons.net

import com.lorvavik.phone.commons.net.urls.OKUrls

/**
 * The server domains of the current environment (see OKUrls).
 */
class Domain private constructor() {

    fun appDomain(): String = OKUrls.getApp_domain()

    companion object {
        @JvmStatic
        fun newInstance() = Domain()
    }
}
