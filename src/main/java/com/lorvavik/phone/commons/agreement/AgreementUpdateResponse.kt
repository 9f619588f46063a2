package com.lorvavik.phone.commons.agreement

/**
 * Answer of A/user/agreement: whether the privacy protocol changed since the stored version, the
 * newest version and, when it changed, its title and content.
 */
class AgreementUpdateResponse {
    var updateStatus: Int? = null
    var version: String? = null
    var protocolInfo: ProtocolInfo? = null

    class ProtocolInfo {
        var title: String? = null
        var content: String? = null
    }
}
