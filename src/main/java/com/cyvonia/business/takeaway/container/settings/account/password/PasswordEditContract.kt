/*
 * Declares what the password screen and its presenter exchange: the presenter sends codes and
 * resets the password, and it drives the view's countdown text and the enabled state of the send
 * label.
 */
package com.cyvonia.business.takeaway.container.settings.account.password

import com.cyvonia.business.takeaway.base.BasePresenter
import com.cyvonia.business.takeaway.base.BaseView

/**
 * @Desc   密码编辑contract
 */

class PasswordEditContract {
    interface View : BaseView<Presenter> {
        fun showCountdown(time: String)
        fun setSendDisabled(disabled: Boolean)
    }

    interface Presenter : BasePresenter {
        fun resetPassword(phone: String,pin:String,newPwd:String,onPasswordSuc: () -> Unit)
        fun sendCode(phone: String)
    }
}
