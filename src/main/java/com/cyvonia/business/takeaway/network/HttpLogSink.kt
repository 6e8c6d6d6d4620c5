/*
 * Passes OkHttp logging lines to verbose logs under the OkHttp tag, but only while debug mode is
 * on.
 */
package com.cyvonia.business.takeaway.network

import com.cyvonia.business.takeaway.model.Store
import com.cyvonia.business.uilib.util.LogUtils
import okhttp3.logging.HttpLoggingInterceptor

object HttpLogSink : HttpLoggingInterceptor.Logger {
    override fun log(message: String) {
        if (Store.DebugSettings.debugEnabled) LogUtils.verbose("OkHttp", message)
    }
}
