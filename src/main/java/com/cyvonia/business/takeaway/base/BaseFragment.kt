package com.cyvonia.business.takeaway.base

import android.os.Bundle
import android.widget.Toast
import com.afollestad.materialdialogs.MaterialDialog
import com.cyvonia.business.takeaway.tool.ExceptionDialogs
import com.cyvonia.business.uilib.util.DialogUtils
import com.cyvonia.business.uilib.util.ExceptionHandler
import com.cyvonia.business.uilib.util.LogUtils
import com.cyvonia.business.uilib.util.ZHException
import com.cyvonia.business.uilib.util.ZHIgnoreException

/**
 * Base for fragments driven by a presenter. The presenter is created in onCreate and detached in
 * onDestroy, so mPresenter must not be read before onCreate or the lateinit access throws.
 */
abstract class BaseFragment<T : BasePresenter> : BaseFragmentSimple(), BaseView<T> {
    protected lateinit var mPresenter: T
    private var viewCache: HashMap<Any, Any>? = null
    private var loadingDialog: MaterialDialog? = null
    private var errorDialog: MaterialDialog? = null
    private var confirmDialog: MaterialDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPresenter = createPresenter()
    }

    override fun setLoadingIndicator(show: Boolean, message: String?) {
        // With no context the call does nothing and no dialog is created.
        context?.let {
            val title = message ?: "正在加载"
            // the loading dialog is created once and reused
            val dialog = loadingDialog ?: DialogUtils.showConfirmDialog(it, title).also { loadingDialog = it }
            dialog.setTitle(title)
            if (show) dialog.show() else dialog.hide()
        }
    }

    override fun showResponseError(code: Int?, error: String, errorTitle: String, show: Boolean) {
        // Pending loading state is cleared before the error dialog appears.
        setLoadingIndicator(false)
        setLoading(false)
        context?.let {
            val dialog = errorDialog
                    ?: DialogUtils.showCustomDialog(it, errorTitle, "知道了").also { errorDialog = it }
            // The error dialog is reused, so its title and outside-touch setting are reapplied on
            // every call.
            dialog.setCanceledOnTouchOutside(show)
            dialog.setTitle(errorTitle)
            code?.let { dialog.setContent(error) } ?: dialog.setContent(error)
            dialog.show()
        }
    }

    override fun showThrowableError(throwable: Throwable, show: Boolean, errorTitle: String) {
        when (throwable) {
            is ZHException -> showResponseError(throwable.errCode, throwable.errMsg, errorTitle)
            is ZHIgnoreException -> {
                setLoadingIndicator(false)
                setLoading(false)
            }
            else -> {
                setLoadingIndicator(false)
                setLoading(false)
                // The network error view is shown only when the caller asks for it and the
                // throwable is a network error.
                setNetworkErrorVisible(show && ExceptionHandler.isNetworkError(throwable))
                // Without a host activity this returns early, which also skips the stack trace
                // print below.
                val hostActivity = activity ?: return
                ExceptionDialogs.showErrorDialog(throwable, hostActivity, disposables)
            }
        }
        throwable.printStackTrace()
    }

    override fun showToast(error: String) {
        context?.let {
            Toast.makeText(it, error, Toast.LENGTH_SHORT).show()
        }
    }

    override fun setLoading(b: Boolean) {
    }

    abstract fun createPresenter(): T

    override fun onDestroy() {
        super.onDestroy()
        LogUtils.instance.debug(TAG, "onDestroy")
        // Dialogs are dismissed so none outlives the fragment. The presenter is detached last.
        DialogUtils.dismissDialog(loadingDialog)
        DialogUtils.dismissDialog(errorDialog)
        DialogUtils.dismissDialog(confirmDialog)
        mPresenter.detach()
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        LogUtils.instance.debug(TAG, "onSaveInstanceState")
    }

    override fun setNetworkErrorVisible(visible: Boolean) {
    }

    override fun setEmptyState(empty: Boolean) {
    }

    open fun requirePresenter(): T {
        return mPresenter
    }

    override fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    companion object
}
