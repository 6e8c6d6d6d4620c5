/*
 * Maps a Throwable to an error code, a user-facing type and a report policy, then hands reportable
 * ones to a handler set from outside. reportException calls classify first. It runs the caller's
 * custom handler only when the classification asks for one, and reports only when both the
 * classification and the caller allow it. formatThrowable builds a short two-line text of class
 * and message.
 */
package com.cyvonia.business.uilib.util

import android.database.sqlite.SQLiteConstraintException
import android.system.ErrnoException

import com.cyvonia.business.uilib.util.UtilException.ExceptionType.*

import io.sentry.event.Event

import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import javax.net.ssl.SSLException
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLPeerUnverifiedException

object UtilException {
    val instance get() = this

    /**
     * code is the short label such as E02. reportable and level steer the report handler.
     * requiresCustomHandler makes reportException run the caller's callback.
     */
    class ExceptionInfo(
            val code: String,
            val type: ExceptionType,
            val reportable: Boolean = true,
            val level: Event.Level = Event.Level.ERROR,
            val requiresCustomHandler: Boolean = false)

    /**
     * title is a short heading and diagnoseMsg is advice shown to the user. Several types share
     * the same title.
     */
    enum class ExceptionType(var title: String, var diagnoseMsg: String) {
        UNKNOWN("未知异常！", "请重启应用后重试，若仍无法解决请联系客服人员"),
        NETWORK("网络异常！", "请检查网络是否连接，若已连接请测试网络状况。若仍无法解决请联系客服人员。"),
        UNSAFE_WIFI_TIME("当前WIFI不安全！", "系统日期时间可能有误，请调至正确时间，并切换至安全WIFI或使用4G网络，若仍无法解决请联系客服人员"),
        UNSAFE_WIFI("当前WIFI不安全！", "请切换至安全WIFI或使用4G网络，若仍无法解决请联系客服人员"),
        SOCKET_TIME_OUT("网络异常！", "连接超时，当前网络不稳定，请稍后再试。若仍无法解决请联系客服人员"),
        DEVICE("设备异常！", "请重启应用后重试，若仍无法解决请联系客服人员"),
        NETWORK_PERMISSION("网络权限异常！", "网络使用权限可能受到限制，请检查。若仍无法解决请联系客服人员")
    }

    /**
     * The default handler does nothing, so nothing is reported until reportEvent sets one.
     */
    private var reportHandler: (String, String, Throwable, ExceptionInfo, String?) -> Unit = { _, _, _, _, _ ->  }

    /**
     * Each call replaces the previous handler, so only the last one set receives reports.
     */
    fun reportEvent(f: (String, String, Throwable, ExceptionInfo, String?) -> Unit) {
        reportHandler = f
    }

    /**
     * Branch order matters. ConnectException is a SocketException, so it must be tested before the
     * socket branch. SSLHandshakeException is an SSLException, so it is matched inside the SSL
     * branch. A null message becomes empty, so every contains check fails and the branch default
     * applies.
     */
    fun classify(t: Throwable) = with(t) {
        val errMsg = message ?: ""
        when {
            // E0x、E1x 网络异常
            t is SocketTimeoutException -> ExceptionInfo("E00", NETWORK, false)
            t is UnknownHostException -> ExceptionInfo("E01", NETWORK, false)
            t is ConnectException -> ExceptionInfo("E02", NETWORK, false)
            t is ErrnoException -> when {
                errMsg.contains("ENETUNREACH") -> ExceptionInfo("E11", NETWORK)
                errMsg.contains("ETIMEDOUT") -> ExceptionInfo("E12", NETWORK)
                errMsg.contains("EHOSTUNREACH") -> ExceptionInfo("E13", NETWORK)
                else -> ExceptionInfo("E10", NETWORK)
            }
        // E2x 不安全 WiFi
            t is SSLException -> when {
                // This message test runs before the handshake subtype. A handshake failure with
                // this text is therefore E21, not E22 to E26.
                errMsg.contains(" I/O error during system call, Connection timed out") -> ExceptionInfo("E21", UNSAFE_WIFI, level = Event.Level.WARNING)
                t is SSLHandshakeException -> when {
                    errMsg.contains("Certificate not valid until") -> ExceptionInfo("E24", UNSAFE_WIFI_TIME, false)
                    errMsg.contains("Connection closed by peer") -> ExceptionInfo("E25", SOCKET_TIME_OUT, level = Event.Level.WARNING)
                    errMsg.contains("Trust anchor for certification path not found") -> ExceptionInfo("E26", UNSAFE_WIFI, level = Event.Level.WARNING)
                    else -> ExceptionInfo("E22", UNSAFE_WIFI)
                }
                t is SSLPeerUnverifiedException -> ExceptionInfo("E23", UNSAFE_WIFI)
                else -> ExceptionInfo("E20", UNSAFE_WIFI)
            }
        // E3x Socket 异常
            t is SocketException -> when {
                errMsg.contains("socket failed: EACCES (Permission denied)") -> ExceptionInfo("E30", NETWORK_PERMISSION)
                errMsg.contains("Software caused connection abort") -> ExceptionInfo("E31", NETWORK)
                else -> ExceptionInfo("E22", UNSAFE_WIFI)
            }
        // E8x 设备异常
            t is IllegalStateException -> ExceptionInfo("E80", DEVICE)
        // E7x 本地数据库异常
            t is SQLiteConstraintException -> when {
                errMsg.contains("UNIQUE constraint failed") -> ExceptionInfo("E71", DEVICE)
                else -> ExceptionInfo("E70", DEVICE)
            }
        // E9x 其他异常
            t is UninitializedPropertyAccessException -> ExceptionInfo("E90", UNKNOWN, true, Event.Level.WARNING, true)
            else -> ExceptionInfo("E0000", DEVICE)
        }
    }

    /**
     * For a ConnectException with message "refused", this gives "class java.net.ConnectException",
     * a newline, then a tab, a bullet and "refused".
     */
    fun formatThrowable(t: Throwable) = "${t.javaClass}\n" +
            "\t•${t.message}"


    /**
     * Always logs first. A SocketTimeoutException, for example, classifies as E00 with reportable
     * false, so it is never passed to the report handler, whatever the caller's flag says.
     */
    fun reportException(
            tagName: String,
            tagValue: String,
            t: Throwable,
            extra: String? = null,
            customHandler: () -> Unit = {},
            reportable: Boolean = true) {
        LogUtils.debug("UtilException", tagName, tagValue, t.message)
        val exInfo = classify(t)
        // Only the E90 classification sets this, so customHandler runs just for
        // UninitializedPropertyAccessException.
        if (exInfo.requiresCustomHandler) {
            customHandler()
        }
        if (exInfo.reportable && reportable) {
            reportHandler(tagName, tagValue, t, exInfo, extra)
        }
    }
}
