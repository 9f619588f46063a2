/*
 * Keeps per-environment host overrides in a SharedPreferences file, as three keys per environment
 * built from the HostType value; "qa_dev" gives "qa_dev_domain", "qa_dev_upgrade" and
 * "qa_dev_h5Host".
 */
package com.lorvavik.phone.commons.net.urls

import android.content.Context.MODE_PRIVATE
import android.content.SharedPreferences

import com.lorvavik.phone.commons.widgets.Ext

object LocalHostUrlStorage {
    private val sp: SharedPreferences =
        Ext.application.getSharedPreferences("proje_mod_loc_u", MODE_PRIVATE)

    private fun getDomainKey(type: String) = "${type}_domain"
    private fun getUpgradeKey(type: String) = "${type}_upgrade"
    private fun getH5HostKey(type: String) = "${type}_h5Host"

    /**
     * One editor holds all three writes, so apply() updates them together; later reads in the
     * process see them before the disk write finishes.
     */
    fun save(type:String,domainURL: String, upgradeURL: String, h5Host: String) {
        sp.edit().putString(getDomainKey(type), domainURL).putString(getUpgradeKey(type), upgradeURL)
            .putString(getH5HostKey(type), h5Host).apply()
    }

    /**
     * With the keys gone each getter returns null again, which callers treat as no override.
     */
    fun clear(type:String) {
        sp.edit().remove(getDomainKey(type)).remove(getUpgradeKey(type))
            .remove(getH5HostKey(type)).apply()
    }

    fun getDomainUrl(type: String): String? {
        return sp.getString(getDomainKey(type), null)
    }

    fun getUpgradeUrl(type: String): String? {
        return sp.getString(getUpgradeKey(type), null)
    }

    fun getH5HostUrl(type: String): String? {
        return sp.getString(getH5HostKey(type), null)
    }
}
