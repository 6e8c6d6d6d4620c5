/*
 * Sets the platform header and an Authorization bearer header on every request, reading the token
 * again for each one.
 */
package com.cyvonia.business.takeaway.network

import okhttp3.Interceptor
import okhttp3.Response

object PlatformTokenInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val requestBuilder = original.newBuilder()
                .header("platform", "Android")
                .header("Authorization", NetworkConfig.bearerToken)
        val request = requestBuilder.build()

        return chain.proceed(request)
    }
}
