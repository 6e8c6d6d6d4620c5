/*
 * Sets the platform header to Android on every request, replacing any existing value, and passes
 * the rebuilt request on.
 */
package com.cyvonia.business.takeaway.network

import okhttp3.Interceptor
import okhttp3.Response

object PlatformInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val requestBuilder = original.newBuilder()
                .header("platform", "Android")
        val request = requestBuilder.build()

        return chain.proceed(request)
    }
}
