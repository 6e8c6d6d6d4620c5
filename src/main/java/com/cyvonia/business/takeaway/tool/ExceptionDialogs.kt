/*
 * Shows one classified error dialog for each distinct failure, and keeps the failures whose dialog
 * is open in a shared list until that dialog is dismissed. showErrorDialog classifies the
 * throwable and picks the layout and buttons by its type. Its button callbacks open a support
 * dialog with the formatted trace, a network-type picker, system settings or an app restart. For
 * network errors the embedded view hosts two probes: a single download of the probe URL, and a
 * chain of platform status requests whose total duration grades stability. Every probe
 * subscription is added to the caller's CompositeDisposable.
 */
package com.cyvonia.business.takeaway.tool

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import com.afollestad.materialdialogs.MaterialDialog
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.network.NetworkConfig
import com.cyvonia.business.takeaway.network.TakeawayApi
import com.cyvonia.business.uilib.constants.AppConstants
import com.cyvonia.business.uilib.util.DialogUtils
import com.cyvonia.business.uilib.util.SettingsNavigator
import com.cyvonia.business.uilib.util.UtilException
import com.cyvonia.business.uilib.widget.CustomFontButton
import com.cyvonia.business.uilib.widget.CustomFontTextView
import com.cyvonia.business.uilib.widget.StatusView
import io.reactivex.disposables.CompositeDisposable

internal object ExceptionDialogs {

    /**
     * Throwables whose dialog is currently open. showErrorDialog adds to it and each dialog's
     * dismiss listener removes from it. It is a plain mutable list with no locking.
     */
    private val errors = mutableListOf<Throwable>()

    fun showErrorDialog(t: Throwable, activity: Activity, disposables: CompositeDisposable): MaterialDialog? {
        // Returns null and shows nothing when an open dialog already covers an error with the same
        // code and message.
        if (findDuplicate(t) != null) return null

        // Negative button for every type: opens a second dialog whose content is the formatted
        // throwable.
        val supportCallback = MaterialDialog.SingleButtonCallback { dialog, which ->
            DialogUtils.showCustomDialog(activity, title = "请将下方异常信息发送给客服，专业人员将尽快为您解决：",
                    positiveMessage = "知道了").apply {
                setContent(UtilException.instance.formatThrowable(t))
            }.show()
        }

        // Positive button for the network and unsafe Wi-Fi types: opens a picker whose positive
        // button leads to network settings and whose negative button leads to data roaming
        // settings.
        val networkCallback = MaterialDialog.SingleButtonCallback { dialog, which ->
            val wifiCallback = MaterialDialog.SingleButtonCallback { dialog, which ->
                SettingsNavigator.openNetworkSettings(activity)
            }
            val mobileCallback = MaterialDialog.SingleButtonCallback { dialog, which ->
                SettingsNavigator.openDataRoamingSettings(activity)
            }
            DialogUtils.showCustomDialog(activity, title = "选择网络类型",
                    positiveMessage = "设置Wifi网络",
                    negativeMessage = "设置4G网络",
                    onPositiveCallback = wifiCallback,
                    onNegativeCallback = mobileCallback).show()
        }

        // The classification supplies the code, the type title and the diagnose message; every
        // title below is built as "code-title".
        val info = UtilException.instance.classify(t)

        val dialog = when (info.type) {
            UtilException.ExceptionType.NETWORK -> {
                val view = View.inflate(activity, R.layout.view_exception_network, null)
                view.findViewById<CustomFontTextView>(R.id.tvFenMessage).text = info.type.diagnoseMsg
                // Both probe buttons are throttled, and their subscriptions are added to
                // disposables so the caller can dispose of them.
                view.findViewById<StatusView>(R.id.svFenTestEnable).let {
                    it.onClickThrottled(disposables) {
                        runUrlPingTest(view, disposables)
                    }
                }
                view.findViewById<StatusView>(R.id.svFenTestStable).let {
                    it.onClickThrottled(disposables) {
                        // Runs five sequential status requests; stability is graded only after all
                        // five succeed.
                        runPingTest(5, view, disposables)
                    }
                }

                DialogUtils.showCustomDialog(activity, title = "${info.code}-${info.type.title}",
                        positiveMessage = "网络设置",
                        negativeMessage = "联系客服",
                        neutralMessage = "知道了",
                        onPositiveCallback = networkCallback,
                        onNegativeCallback = supportCallback,
                        customView = view,
                        autoDismiss = true)
            }
            UtilException.ExceptionType.UNSAFE_WIFI -> {
                DialogUtils.showCustomDialog(activity, title = "${info.code}-${info.type.title}",
                        positiveMessage = "切换网络",
                        negativeMessage = "联系客服",
                        neutralMessage = "知道了",
                        onPositiveCallback = networkCallback,
                        onNegativeCallback = supportCallback,
                        autoDismiss = true).apply {
                    setContent(info.type.diagnoseMsg)
                }
            }
            UtilException.ExceptionType.UNSAFE_WIFI_TIME -> {
                // Reuses the network layout but hides its network-settings section and shows the
                // time-settings section, whose button opens date settings.
                val view = View.inflate(activity, R.layout.view_exception_network, null).apply {
                    findViewById<CustomFontTextView>(R.id.tvFenMessage).text = info.type.diagnoseMsg
                    findViewById<LinearLayout>(R.id.llFenNetworkSetting).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.llFenTimeSetting).visibility = View.VISIBLE
                    findViewById<CustomFontButton>(R.id.btnFenTimeSetting).onClickThrottled(disposables) {
                        SettingsNavigator.openDateSettings(activity)
                    }
                }
                DialogUtils.showCustomDialog(activity, title = "${info.code}-${info.type.title}",
                        positiveMessage = "切换网络",
                        negativeMessage = "联系客服",
                        neutralMessage = "知道了",
                        onPositiveCallback = networkCallback,
                        onNegativeCallback = supportCallback, customView = view,
                        autoDismiss = true).apply {
                    setContent(info.type.diagnoseMsg)
                }
            }
            else -> {
                // Any other type offers an app restart through RestartAppCallback instead of
                // network settings.
                DialogUtils.showCustomDialog(activity, title = "${info.code}-${info.type.title}",
                        positiveMessage = "立即重启",
                        negativeMessage = "联系客服",
                        neutralMessage = "知道了",
                        onPositiveCallback = RestartAppCallback,
                        onNegativeCallback = supportCallback,
                        autoDismiss = true).apply {
                    setContent(info.type.diagnoseMsg)
                }
            }
        }

        // The error is recorded before the dialog is shown, so a repeat call while it is displayed
        // is caught by findDuplicate. The dismiss listener removes the matching entry, so the same
        // error can be shown again later.
        errors += t
        dialog.setOnDismissListener {
            findDuplicate(t)?.let {
                errors -= it
            }
        }
        dialog.show()
        return dialog
    }

    /**
     * 出口测试
     */
    private fun runUrlPingTest(view: View, disposables: CompositeDisposable) {
        // The block passed to subscribeOnMain hides the error row and sets firstIndex. Success
        // sets the complete text and secondIndex. Failure sets retry text and baseIndex and
        // reveals the error row.
        TakeawayApi.downloadUrl(NetworkConfig.probeUrl).subscribeOnMain {
            view.findViewById<LinearLayout>(R.id.llFenTestEnableError).visibility = View.GONE
            view.findViewById<StatusView>(R.id.svFenTestEnable).statusCode = AppConstants.TripleIndex.instance.firstIndex
        }.retryOnError("urlPing")
                .doOnSubscribe { disposables.add(it) }.doOnSuccess {
            view.findViewById<StatusView>(R.id.svFenTestEnable).completeText = "良好"
            view.findViewById<StatusView>(R.id.svFenTestEnable).statusCode = AppConstants.TripleIndex.instance.secondIndex
        }.doOnError {
            view.findViewById<StatusView>(R.id.svFenTestEnable).normalText = "重试"
            view.findViewById<StatusView>(R.id.svFenTestEnable).statusCode = AppConstants.TripleIndex.instance.baseIndex
            view.findViewById<LinearLayout>(R.id.llFenTestEnableError).visibility = View.VISIBLE
        }.subscribe()
    }

    /**
     * 多次稳定性测试
     */
    private fun runPingTest(rounds: Int, view: View, disposables: CompositeDisposable, start: Long = System.currentTimeMillis()) {
        // Base case: every round succeeded, so the total time is graded. start is defaulted only
        // on the outer call and passed on unchanged, so it spans all rounds.
        if (rounds == 0) {
            updateStableStatus(view, start)
        } else {
            TakeawayApi.fetchPlatformStatus().subscribeOnMain {
                view.findViewById<LinearLayout>(R.id.llFenTestStableError).visibility = View.GONE
                view.findViewById<StatusView>(R.id.svFenTestStable).statusCode = AppConstants.TripleIndex.instance.firstIndex
            }.retryOnError("pingTest").doOnSubscribe {
                disposables.add(it)
            }.doOnSuccess {
                // Recursion happens only on success. A failed round stops the chain in the error
                // state, and no grading happens.
                runPingTest(rounds - 1, view, disposables, start)
            }.doOnError {
                view.findViewById<StatusView>(R.id.svFenTestStable).normalText = "重试"
                view.findViewById<StatusView>(R.id.svFenTestStable).statusCode = AppConstants.TripleIndex.instance.baseIndex
                view.findViewById<LinearLayout>(R.id.llFenTestStableError).visibility = View.VISIBLE
            }.subscribe()
        }
    }


    private fun updateStableStatus(view: View, start: Long) {
        val end = System.currentTimeMillis()
        // Seconds elapsed over all rounds. For example, five rounds taking 3200 ms give 3.2f and
        // fall into the second branch; 5000 ms or more shows the error row.
        val time = (end - start) / 1000f
        when {
            time < 1f -> {
                view.findViewById<StatusView>(R.id.svFenTestStable).completeText = "良好"
                view.findViewById<StatusView>(R.id.svFenTestStable).statusCode = AppConstants.TripleIndex.instance.secondIndex
            }
            time < 5f -> {
                view.findViewById<StatusView>(R.id.svFenTestStable).completeText = "一般"
                view.findViewById<StatusView>(R.id.svFenTestStable).statusCode = AppConstants.TripleIndex.instance.secondIndex
            }
            else -> {
                view.findViewById<StatusView>(R.id.svFenTestStable).normalText = "重试"
                view.findViewById<StatusView>(R.id.svFenTestStable).statusCode = AppConstants.TripleIndex.instance.baseIndex
                view.findViewById<LinearLayout>(R.id.llFenTestStableError).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Matches when the classified codes are equal and the messages are equal; two null messages
     * match. The argument is reclassified on each iteration. Returns the stored instance.
     */
    private fun findDuplicate(throwable: Throwable): Throwable? {
        errors.forEach {
            val error = UtilException.instance.classify(throwable)
            val element = UtilException.instance.classify(it)
            if (error.code == element.code && throwable.message == it.message) {
                return it
            }
        }
        return null
    }

}
