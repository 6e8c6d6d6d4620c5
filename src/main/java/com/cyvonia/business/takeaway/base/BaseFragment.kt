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
 *
 * Not generic: subclasses write `BaseFragment()`; the presenter's type comes from the contract view
 * each one implements (see presenter). For the same reason it does not implement BaseView itself (a
 * subclass's contract view names BaseView with its own presenter type); its members below implement
 * BaseView for the subclasses.
 */
abstract class BaseFragment : BaseFragmentSimple() {
    protected lateinit var mPresenter: BasePresenter

    /**
     * The presenter as the subclasses read it, typed by their contract view: a fragment that is a
     * BaseView<P> reads `presenter` as a P. Declared as a member extension, so its getter does not
     * clash with getPresenter() on the JVM and a subclass's own `presenter` takes precedence.
     */
    @Suppress("UNCHECKED_CAST")
    protected val <P> BaseView<P>.presenter: P
        get() = mPresenter as P

    fun getPresenter(): BasePresenter = mPresenter

    private var viewCache: HashMap<Any, Any>? = null
    private var loadingDialog: MaterialDialog? = null
    private var errorDialog: MaterialDialog? = null
    private var confirmDialog: MaterialDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPresenter = createPresenter()
    }

    open fun setLoadingIndicator(show: Boolean, message: String? = null) {
        // With no context the call does nothing and no dialog is created; nor does a hide request
        // before the first show.
        context?.let {
            val title = message ?: "正在加载"
            // the loading dialog is created once, by the first show, and reused
            val dialog = loadingDialog ?: if (show) DialogUtils.showConfirmDialog(it, title).also { loadingDialog = it } else return
            dialog.setTitle(title)
            if (show) dialog.show() else dialog.hide()
        }
    }

    open fun showResponseError(code: Int?, error: String, errorTitle: String = "网络异常", show: Boolean = true) {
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
            dialog.setContent(error)
            dialog.show()
        }
    }

    open fun showThrowableError(throwable: Throwable, show: Boolean, errorTitle: String,
                                message: String?, msg: String?, errorMsg: String?,
                                errMsg: String?, defaultMessage: String?, errorHint: String?) {
        val title = message ?: msg ?: errorMsg ?: errMsg ?: defaultMessage ?: errorHint ?: errorTitle
        when (throwable) {
            is ZHException -> showResponseError(throwable.errCode, throwable.errMsg, title)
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

    open fun showToast(error: String) {
        context?.let {
            Toast.makeText(it, error, Toast.LENGTH_SHORT).show()
        }
    }

    open fun setLoading(loading: Boolean) {
    }

    /**
     * Subclasses override createPresenter or requestPresenter.
     */
    open fun createPresenter(): BasePresenter = requestPresenter()

    open fun requestPresenter(): BasePresenter =
            throw IllegalStateException("$TAG 没有重写createPresenter或requestPresenter")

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

    open fun setNetworkErrorVisible(visible: Boolean) {
    }

    open fun setEmptyState(empty: Boolean) {
    }

    /**
     * The presenter cast to the type P the caller names, unchecked.
     */
    @Suppress("UNCHECKED_CAST")
    open fun <P : BasePresenter> requirePresenter(): P {
        return mPresenter as P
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
