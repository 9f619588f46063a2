/*
 * Holds the endpoint path used to refresh a user's token.
 */
package com.lorvavik.phone.teacher.net

import com.lorvavik.phone.commons.net.urls.OKUrls

object Urls {

    object Main {
        var REFRESH_USER_TOKEN = OKUrls.app_domain + "api/t_app/user/refresh_token"
    }

}
