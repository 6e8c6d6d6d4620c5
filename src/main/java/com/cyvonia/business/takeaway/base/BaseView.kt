package com.cyvonia.business.takeaway.base

import android.content.Context

/**
 * Contract presenters call. getContext matches Fragment's own method, so fragments satisfy it
 * directly.
 */
interface BaseView<in T> {

    fun showResponseError(code: Int?, error: String, errorTitle: String = "网络异常", show: Boolean = true)

    fun showToast(error: String)
    fun showThrowableError(throwable: Throwable, show: Boolean = false, errorTitle: String = "网络异常")

    fun setLoading(b: Boolean)

    fun setLoadingIndicator(show: Boolean, message: String? = null)

    fun setNetworkErrorVisible(visible: Boolean)

    fun setEmptyState(empty: Boolean)

    fun getContext(): Context?

}
