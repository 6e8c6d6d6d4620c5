/*
 * On every request, sets the platform header and an Authorization header that
 * NetworkConfig.buildHawkHeader builds from the request URI and the uid.
 */
package com.cyvonia.business.takeaway.network

import okhttp3.Interceptor
import okhttp3.Response

class HawkAuthInterceptor(private val uid: String) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val requestBuilder = original.newBuilder()
                .header("platform", "Android")
        val requestUri = original.url().uri()
        val authorization = NetworkConfig.buildHawkHeader(requestUri, uid)

        val request = requestBuilder.header("Authorization", authorization).build()

        return chain.proceed(request)
    }
}
