/*
 * Holds fixed English message strings in one singleton, such as restart, logout, expired-token and
 * missing-id reasons. Callers outside the object can read only the public vals, while the private
 * const entries are visible solely inside Messages. The instance getter returns the object itself.
 */
package com.cyvonia.business.uilib.constants

object Messages {
    val instance get() = this
    private const val loginInfoUninitialized = "LoginInfo uninitialized"
    private const val configInfoUninitialized = "ConfigInfo uninitialized"
    val hotfixRelaunch = "Hotfix relaunch"
    val typefaceError = "create typeface from file fail and file delete fail"
    val logoutFromSettings = "logout from settings"
    private const val restartFromSettings = "restart from settings"
    private const val loginPasswordChanged = "login password changed"
    private const val switchBusinessByUser = "switch business by user"
    val exceptionRestart = "ExceptionDialog:click restart"
    val tokenExpired = "token is expired"
    val pushIdEmpty = "PushId is null or empty"
    private const val authFail = "auth fail"
    val deviceIdEmpty = "DeviceId is null or empty"
    private const val presenterUninitialized = "Presenter uninitialized"
}
