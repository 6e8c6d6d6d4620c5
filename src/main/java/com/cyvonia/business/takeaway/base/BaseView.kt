/*
 * View contract a presenter reports to, covering errors, toasts, loading and empty or
 * network-error states; BaseFragment holds matching implementations for its subclasses.
 */
package com.cyvonia.business.takeaway.base

import android.content.Context

interface BaseView<in T> : ContextView {

    fun showResponseError(code: Int?, error: String, errorTitle: String = "网络异常", show: Boolean = true)

    fun showToast(error: String)
    /**
     * message, msg, errorMsg, errMsg, defaultMessage and errorHint are other names for errorTitle;
     * the first one given wins over errorTitle.
     */
    fun showThrowableError(throwable: Throwable, show: Boolean = false, errorTitle: String = "网络异常",
                           message: String? = null, msg: String? = null, errorMsg: String? = null,
                           errMsg: String? = null, defaultMessage: String? = null, errorHint: String? = null)

    /**
     * Forwards to the full overload, so defaultThrowableMessage becomes errorTitle and show stays
     * false.
     */
    fun showThrowableError(error: Throwable, defaultThrowableMessage: String) =
            showThrowableError(error, errorTitle = defaultThrowableMessage)

    fun setLoading(loading: Boolean)

    /**
     * With a null message, BaseFragment titles the loading dialog with its default text.
     */
    fun setLoadingIndicator(show: Boolean, message: String? = null)

    fun setNetworkErrorVisible(visible: Boolean)

    fun setEmptyState(empty: Boolean)

    override fun getContext(): Context?

}
