/*
 * Exposes each environment's saved host overrides as a nested object per HostType, with each
 * getter forwarding to LocalHostUrlStorage under a fixed type key. A null result means no override
 * is saved, and callers such as OKUrls and the settings screen then fall back to the matching
 * OriginUrls getter with ?:. Nothing is cached, so every call reads the currently stored value.
 */
package com.lorvavik.phone.commons.net.urls

import androidx.annotation.Keep

@Keep
object LocalUrls  {

    @Keep
    object DEV {
        fun getApp_domain(): String? =
            LocalHostUrlStorage.getDomainUrl(HostType.DEV)

        fun getUpgrade_domain(): String? =
            LocalHostUrlStorage.getUpgradeUrl(HostType.DEV)

        fun getH5_domain(): String? =
            LocalHostUrlStorage.getH5HostUrl(HostType.DEV)

    }


    @Keep
    object QA_DEV {
        fun getApp_domain(): String? =
            LocalHostUrlStorage.getDomainUrl(HostType.QA_DEV)

        fun getUpgrade_domain(): String? =
            LocalHostUrlStorage.getUpgradeUrl(HostType.QA_DEV)

        fun getH5_domain(): String? =
            LocalHostUrlStorage.getH5HostUrl(HostType.QA_DEV)

    }


    @Keep
    object QA_HOTFIX {
        fun getApp_domain(): String? =
            LocalHostUrlStorage.getDomainUrl(HostType.QA_HOTFIX)

        fun getUpgrade_domain(): String? =
            LocalHostUrlStorage.getUpgradeUrl(HostType.QA_HOTFIX)

        fun getH5_domain(): String? =
            LocalHostUrlStorage.getH5HostUrl(HostType.QA_HOTFIX)

    }

    @Keep
    object QA_YACE {
        fun getApp_domain(): String? =
            LocalHostUrlStorage.getDomainUrl(HostType.QA_YACE)

        fun getUpgrade_domain(): String? =
            LocalHostUrlStorage.getUpgradeUrl(HostType.QA_YACE)

        fun getH5_domain(): String? =
            LocalHostUrlStorage.getH5HostUrl(HostType.QA_YACE)

    }

}
