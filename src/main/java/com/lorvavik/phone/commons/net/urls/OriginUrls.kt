/*
 * Holds fixed base URLs for five environments, one nested object per environment, each giving the
 * same three getters for the app, upgrade and H5 hosts. Every URL ends with a slash, so a relative
 * path can be appended to it directly.
 */
package com.lorvavik.phone.commons.net.urls

internal object OriginUrls {

    /**
     * The environment objects share getter names but no common interface, so switching environment
     * means changing which object the call names.
     */
    object QA_HOTFIX {
        fun getApp_domain(): String = "https://app.env-c.example/"
        fun getUpgrade_domain(): String = "https://upgrade.env-c.example/"
        fun getH5_domain(): String = "https://h5.env-c.example/"
    }

    object QA_YACE {
        fun getApp_domain(): String = "https://app.env-d.example/"
        fun getUpgrade_domain(): String = "https://upgrade.env-d.example/"
        fun getH5_domain(): String = "https://h5.env-d.example/"

    }

    object RELEASE {
        fun getApp_domain(): String = "https://app.prod.example/"
        fun getUpgrade_domain(): String = "https://upgrade.prod.example/"
        fun getH5_domain(): String = "https://h5.prod.example/"

    }

    object QA_DEV {
        fun getApp_domain(): String = "http://app.env-b.example/"
        fun getUpgrade_domain(): String = "https://upgrade.env-b.example/"
        fun getH5_domain(): String = "https://h5.env-b.example/"
    }

    object DEV {
        fun getApp_domain(): String = "http://app.env-a.example/"
        fun getUpgrade_domain(): String = "http://upgrade.env-a.example/"
        fun getH5_domain(): String = "https://h5.env-a.example/"
    }



}
