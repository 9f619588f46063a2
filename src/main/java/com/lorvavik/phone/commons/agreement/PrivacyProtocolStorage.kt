/*
 * Keeps privacy protocol state as strings in one shared preferences file named by
 * privacy_protocol_key, opened against the application from Ext. Each pair of save and get methods
 * wraps one key. Reads fall back to 0 for the flags and version, and to an empty string for title
 * and content.
 */
package com.lorvavik.phone.commons.agreement

import com.lorvavik.phone.commons.helper.SharedPrefHelper
import com.lorvavik.phone.commons.widgets.Ext

object PrivacyProtocolStorage {

    private const val privacy_protocol_key = "privacy_protocol_key"
    private const val privacy_protocol_first_opend = "privacy_protocol_first_opend"
    private const val privacy_protocol_version = "privacy_protocol_version"
    private const val privacy_protocol_update_status = "privacy_protocol_update_status"
    private const val privacy_protocol_update_title = "privacy_protocol_update_title"
    private const val privacy_protocol_update_content = "privacy_protocol_update_content"







    fun savePrivacyProtocolOpened(isOpended: String){
        setValue(privacy_protocol_first_opend, isOpended)
    }

    fun getPrivacyProtocolOpened(): String {
        return getValue(privacy_protocol_first_opend, "0")
    }


    fun savePrivacyProtocolVersion(version: String){
        setValue(privacy_protocol_version, version)
    }

    fun getPrivacyProtocolVersion(): String {
        // The default 0 is what PrivacyProtocolModel treats as having no local agreement.
        return getValue(privacy_protocol_version, "0")
    }


    fun savePrivacyProtocolUpdateStatus(status: String){
        setValue(privacy_protocol_update_status, status)
    }

    fun getPrivacyProtocolUpdateStatus(): String {
        return getValue(privacy_protocol_update_status, "0")
    }


    fun savePrivacyProtocolUpdateTitle(title: String){
        setValue(privacy_protocol_update_title, title)
    }

    fun getPrivacyProtocolUpdateTitle(): String {
        return getValue(privacy_protocol_update_title, "")
    }


    fun savePrivacyProtocolUpdateContent(content: String){
        setValue(privacy_protocol_update_content, content)
    }

    fun getPrivacyProtocolUpdateContent(): String {
        return getValue(privacy_protocol_update_content, "")
    }


    fun needUserAgreePrivacyProtocol() : Boolean {

        // Agreement is needed until the opened flag is set to 1, and again whenever the stored
        // update status is 1. For example, opened 1 with status 0 gives false, and a fresh install
        // with defaults gives true.
        return (getPrivacyProtocolOpened() != "1" || getPrivacyProtocolUpdateStatus() == "1")

    }

    private fun setValue(key: String, value: String) {
        SharedPrefHelper.setValue(
            Ext.getApplication(),
            privacy_protocol_key,
            key,
            value
        )
    }

    private fun getValue(key: String, defValue: String): String {
        // A null from the helper becomes an empty string, so these getters never return null.
        return SharedPrefHelper.getValue(
            Ext.getApplication(),
            privacy_protocol_key,
            key,
            defValue
        ) ?: ""
    }



}
