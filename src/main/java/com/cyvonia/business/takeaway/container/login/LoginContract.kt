package com.cyvonia.business.takeaway.container.login

import com.cyvonia.business.takeaway.base.BasePresenter
import com.cyvonia.business.takeaway.base.BaseView
import com.cyvonia.business.takeaway.model.Store

interface LoginContract {

  interface LoginView : BaseView<LoginPresenter> {

    // basic stuff

    fun dismissKeyboard()

    fun showProgress()

    fun hideProgress()

    fun setButtonEnabled(enabled: Boolean)

    fun showMessage(message: String?)

    // show error

    fun showPinError(message: String)

    fun showPhoneError(message: String)

    fun showVerification(case: Int, endDate: String, phoneNo: String, token: String)

    fun onSuccess()

    fun applyStyle(style: Store.Font.Style)


    fun showLoginInfo(token: String, phoneNo: String, endDate: String)
  }

  interface LoginPresenter : BasePresenter {

    fun onLoginResult(success: Boolean, errorMessage: String, token: String)

    fun loginWith( pin: String, phoneNo: String, token: String)

    fun showError(message: String)

  }
}
