/*
 * Declares the login screen's view and presenter pair. The presenter handles login by password or
 * PIN, PIN requests and password resets, and the view receives the outcomes, such as the PIN
 * countdown, saved account data, focus changes, style and the move to password setup.
 */
package com.cyvonia.business.takeaway.container.login

import com.cyvonia.business.takeaway.base.BasePresenter
import com.cyvonia.business.takeaway.base.BaseView
import com.cyvonia.business.takeaway.model.Store

interface LoginContract {

  interface LoginView : BaseView<LoginPresenter> {

    // basic stuff

    fun openMainScreen()

    fun clearAutoLogin()

    fun focusPassword()

    fun setPinCountdownRunning(running: Boolean)

    fun showAutoLoginMessage(message: String?)

    // show error

    fun showPinCountdown(seconds: String)

    fun showPhone(phone: String)

    fun saveAccount(bgCount: Int, phoneId: String, token: String, businessUid: String)

    fun focusPhone()

    fun applyStyle(style: Store.Font.Style)


    fun showInitPassword(phone: String, pin: String, pushId: String)
  }

  interface LoginPresenter : BasePresenter {

    /**
     * byPwd decides whether pwdOrPin is read as a password or as a PIN.
     */
    fun login(byPwd: Boolean, phone: String, pwdOrPin: String)

    fun resetPassword(phone: String, pin: String, pwd: String)

    fun requestPin(phone: String)

  }
}
