package com.lorvavik.phone.commons.agreement

/**
 * Relative page paths for the privacy and user agreements, both with product_id 4, matching the
 * agreement request.
 */
object PrivacyProtocolUrls {
    //隐私协议
    const val agreementUrl: String = "plusapi/pages/useragreement?config_sign=PRIVACY_PROTOCOL&product_id=4"

    //用户协议
    const val userProtocol: String = "plusapi/pages/useragreement?config_sign=USER_PROTOCOL&product_id=4"
}
