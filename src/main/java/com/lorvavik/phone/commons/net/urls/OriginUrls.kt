package com.lorvavik.phone.commons.net.urls

/**
 * Each object holds the app, upgrade and H5 base URLs of one environment under the same three
 * names; every value ends with a slash.
 */
internal object OriginUrls {

    object QA_HOTFIX {
        val app_domain: String = "https://app.env-c.example/"
        val upgrade_domain: String = "https://upgrade.env-c.example/"
        val h5_domain: String = "https://h5.env-c.example/"
    }

    object QA_YACE {
        val app_domain: String = "https://app.env-d.example/"
        val upgrade_domain: String = "https://upgrade.env-d.example/"
        val h5_domain: String = "https://h5.env-d.example/"

    }

    object RELEASE {
        val app_domain: String = "https://app.prod.example/"
        val upgrade_domain: String = "https://upgrade.prod.example/"
        val h5_domain: String = "https://h5.prod.example/"

    }

    object QA_DEV {
        val app_domain: String = "http://app.env-b.example/"
        val upgrade_domain: String = "https://upgrade.env-b.example/"
        val h5_domain: String = "https://h5.env-b.example/"
    }

    object DEV {
        val app_domain: String = "http://app.env-a.example/"
        val upgrade_domain: String = "http://upgrade.env-a.example/"
        val h5_domain: String = "https://h5.env-a.example/"
    }



}
