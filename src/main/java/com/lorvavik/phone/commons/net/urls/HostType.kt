/*
 * String keys naming each environment, used for storage keys and lookups.
 */
package com.lorvavik.phone.commons.net.urls

object HostType {
    val DEV: String = "dev"
    val QA_DEV: String = "qa_dev"
    val QA_HOTFIX: String = "qa_hotfix"
    val QA_YACE: String = "qa_yace"
    val RELEASE: String = "release"

}
