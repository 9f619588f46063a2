/*
 * Collects client settings and turns them into an OkHttpClient when buildClient runs.
 */
package com.lorvavik.basic.library.http

import java.util.LinkedList
import java.util.concurrent.TimeUnit
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager
import okhttp3.Interceptor
import okhttp3.OkHttpClient

class HttpClientInitConfig {

    /**
     * All three timeouts are in milliseconds, so the default of 6000 means six seconds.
     */
    var connTimeout = 6000L
    var readTimeout = 6000L
    var writeTimeout = 6000L

    val interceptors = LinkedList<Interceptor>()

    var sslSocketFactory: SSLSocketFactory? = null

    var trustManager: X509TrustManager? = null

    var hostnameVerifier: HostnameVerifier? = null

    internal fun buildClient() = OkHttpClient.Builder().apply {
        connectTimeout(connTimeout, TimeUnit.MILLISECONDS)
        readTimeout(readTimeout, TimeUnit.MILLISECONDS)
        writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)

        // Interceptors are added in list order, which is the order OkHttp runs them in.
        interceptors.forEach { addInterceptor(it) }

        // The custom socket factory is applied only when a trust manager is also set; either one
        // alone is ignored.
        if (sslSocketFactory != null && trustManager != null) {
            sslSocketFactory(sslSocketFactory!!, trustManager!!)
        }

        hostnameVerifier?.apply { hostnameVerifier(this) }
    }.build()
}
