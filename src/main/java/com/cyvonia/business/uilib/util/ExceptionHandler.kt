/*
 * Hands throwables to the shared UtilException instance: safeThrow reports one under fixed tag
 * strings and passes along an optional callback, and isNetworkError checks its classified type;
 * ExceptionHandler exposes both as members.
 */
package com.cyvonia.business.uilib.util

/**
 * 异常处理简便方式，推荐方式为 throwable.safeThrow。
 *
 * 可以接 lambda 作为自定义处理回调
 */
fun Throwable.safeThrow(customHandler: () -> Unit = {}) {
    UtilException.instance.reportException("Type", "UtilException-safeThrow", this, customHandler = customHandler)
}

/**
 * True for the five listed ExceptionType values returned by classify, false for any other.
 */
fun Throwable.isNetworkError() = when (UtilException.instance.classify(this).type) {
    UtilException.ExceptionType.NETWORK,
    UtilException.ExceptionType.UNSAFE_WIFI_TIME,
    UtilException.ExceptionType.UNSAFE_WIFI,
    UtilException.ExceptionType.NETWORK_PERMISSION,
    UtilException.ExceptionType.SOCKET_TIME_OUT -> true
    else -> false
}

/**
 * The helpers above as members, the way callers reach them: ExceptionHandler.safeThrow(e).
 */
object ExceptionHandler {
    fun safeThrow(throwable: Throwable, customHandler: () -> Unit = {}) = throwable.safeThrow(customHandler)
    fun isNetworkError(throwable: Throwable) = throwable.isNetworkError()
}
