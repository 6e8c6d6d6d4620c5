/*
 * Pairs the password-setting view with its presenter: the view submits through setPassword and is
 * told of success by onPasswordSet.
 */
package com.cyvonia.business.takeaway.container.login.initpwd

import com.cyvonia.business.takeaway.base.BasePresenter
import com.cyvonia.business.takeaway.base.BaseView

/**
 * 修改密码
 */
interface InitPwdContract {

  interface InitPwdView : BaseView<InitPwdPresenter> {

    fun onPasswordSet()

  }

  interface InitPwdPresenter : BasePresenter {

    fun setPassword(password: String)

  }

}
