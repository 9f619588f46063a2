package com.lorvavik.basic.library.http

object Util {

    fun buildGetParams(params: HttpStringMap?): String {
        if (params.isNullOrEmpty()) {
            return ""
        }

        // Null or empty keys and values are skipped; if none remain, the result is a bare "?".
        val builder = StringBuilder("?")
        for (key in params.keys) {
            val value = params[key]
            if (value != null && key.isNotEmpty() && value.isNotEmpty()) {
                builder.append(key).append("=").append(value).append("&")
            }
        }
        // Drops the trailing separator, e.g. "?a=1&b=2&" becomes "?a=1&b=2".
        if (builder[builder.length - 1] == '&') {
            builder.deleteCharAt(builder.length - 1)
        }
        return builder.toString()
    }

}
