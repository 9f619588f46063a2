/*
 * Holds an update check response as nested mutable values: a data part with a list of app entries
 * and a meta part with an error message and code; because every property has a default, Kotlin
 * also generates a no-argument constructor.
 */
package com.lorvavik.appupdate.detect

data class UpdateResponseItem(
        var data: Data? = null,
        var meta: Meta? = null
) {
    data class Data(
            var apps: List<Apps>? = null,
            var apps2: String? = null
    ) {
        /**
         * vcode and type default to 0, while every other field here defaults to null.
         */
        data class Apps(
                var vname: String? = null,
                var icon: String? = null,
                var md5: String? = null,
                var permissions: List<String>? = null,
                var url: String? = null,
                var vcode: Int = 0,
                var size: String? = null,
                var title: String? = null,
                var app: String? = null,
                var type: Int = 0,
                var time: String? = null,
                var name: String? = null,
                var desc: String? = null,
                var minRomVer: String? = null
        )
    }

    /**
     * ecode defaults to 0 when not set.
     */
    data class Meta(
            var emsg: String? = null,
            var ecode: Int = 0
    )
}
