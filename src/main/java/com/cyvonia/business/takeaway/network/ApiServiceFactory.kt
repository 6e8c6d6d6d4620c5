/*
 * Creates Retrofit service proxies from three OkHttp client setups. The auth setup adds the bearer
 * token and platform header, the uid setup signs requests with a Hawk header, and the platform
 * setup adds only the platform header. Each create call builds a client from its builder and turns
 * proxies off unless debug mode is on. It then sets the base URL and that client on the shared
 * Retrofit builder before creating the service.
 */
package com.cyvonia.business.takeaway.network

import com.facebook.stetho.okhttp3.StethoInterceptor
import com.google.gson.GsonBuilder
import com.cyvonia.business.takeaway.model.Store
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.net.Proxy

object ApiServiceFactory {

    private val authClient = OkHttpClient.Builder().addInterceptor(PlatformTokenInterceptor)
    private val uidClient = OkHttpClient.Builder()
    private val platformClient = OkHttpClient.Builder().addInterceptor(PlatformInterceptor)
    /**
     * Gson reads and writes dates in this pattern, which has no time zone part.
     */
    private val retrofitBuilder = Retrofit.Builder().addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").create()))

    init {
        if (Store.DebugSettings.debugEnabled) {
            authClient.addNetworkInterceptor(StethoInterceptor())
            platformClient.addNetworkInterceptor(StethoInterceptor())
            uidClient.addNetworkInterceptor(StethoInterceptor())
        }

        // Logs whole bodies; HttpLogSink drops every line unless debug mode is on.
        val interceptor = HttpLoggingInterceptor(HttpLogSink)
        interceptor.level = HttpLoggingInterceptor.Level.BODY

        // Network interceptors run after application interceptors, so the logs show the headers
        // those added.
        authClient.addNetworkInterceptor(interceptor)
        platformClient.addNetworkInterceptor(interceptor)
        uidClient.addNetworkInterceptor(interceptor)
    }

    /**
     * The default base URL is read at each call, so services created after switchEnvironment use
     * the new environment while earlier ones keep theirs.
     */
    fun <S> createService(serviceClass: Class<S>, baseUrl: String = NetworkConfig.webUrl): S =
        createServiceWithClient(serviceClass, false, baseUrl)

    fun <S> createUidService(serviceClass: Class<S>, uid: String, baseUrl: String = NetworkConfig.webUrl): S {
        uidClient.addInterceptor(HawkAuthInterceptor(uid))
        val client = uidClient.build().newBuilder()
        if (!Store.DebugSettings.debugEnabled) client.proxy(Proxy.NO_PROXY)
        return retrofitBuilder.baseUrl(baseUrl)
                .client(client.build())
                .build().create(serviceClass)
    }

    fun <S> createAuthService(serviceClass: Class<S>, baseUrl: String = NetworkConfig.webUrl): S =
        createServiceWithClient(serviceClass, true, baseUrl)

    private fun <S> createServiceWithClient(serviceClass: Class<S>, useAuth: Boolean, baseUrl: String): S {
        // Each call resets both base URL and client on the shared Retrofit builder, so nothing
        // carries over from the previous service.
        val client = (if (useAuth) authClient else platformClient).build().newBuilder()
        if (!Store.DebugSettings.debugEnabled) client.proxy(Proxy.NO_PROXY)
        return retrofitBuilder.baseUrl(baseUrl)
                .client(client.build())
                .build().create(serviceClass)
    }
}

/**
 * TakeawayApi builds its services through this name.
 */
typealias ServiceGenerator = ApiServiceFactory
