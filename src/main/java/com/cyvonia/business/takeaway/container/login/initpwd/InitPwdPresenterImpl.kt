/*
 * Sends a new password for the phone and PIN fixed at construction and reports the result to the
 * view. setPassword first checks the length, then shows a loading indicator, calls the API without
 * fetching a token on error, and records the subscription so detach can dispose it. On success it
 * clears the stored password and tells the view.
 */
package com.cyvonia.business.takeaway.container.login.initpwd

import com.cyvonia.business.takeaway.network.TakeawayApi
import com.cyvonia.business.takeaway.tool.PreferenceDelegate
import com.cyvonia.business.takeaway.tool.retryOnError
import com.cyvonia.business.takeaway.tool.subscribeOnMain
import io.reactivex.disposables.CompositeDisposable

class InitPwdPresenterImpl(private val view: InitPwdContract.InitPwdView, private val phone: String, private val pin: String) : InitPwdContract.InitPwdPresenter {
  private val disposables: CompositeDisposable = CompositeDisposable()
  /**
   * Backed by preferences under the key merchant_pwd, reading empty when nothing is saved.
   */
  private var mMerchantPwd : String by PreferenceDelegate("merchant_pwd", "")

  override fun attach() {
    // no ops
  }

  override fun detach() {
    // Disposing cancels a pending request, so its callbacks never reach a view that is gone.
    disposables.dispose()
  }

  override fun setPassword(password: String) {
    // The range is inclusive: 6 and 16 characters pass, while 5 or 17 stop here with a toast.
    if (password.length !in 6..16) {
      view.showToast("密码长度错误")
      return
    }
    TakeawayApi
        .setPassword(phone, pin, password)
        .subscribeOnMain {
          view.setLoadingIndicator(true, "正在设置密码")
        }
        .retryOnError(isAutoGetToken = false)
        .doOnSubscribe { disposables.add(it) }
        .doOnSuccess {
          // The password is not kept on the device: an empty one clears any saved before, so an
          // expired token leads back to the login screen.
          storePassword("")
        }
        .doOnSuccess {
          view.onPasswordSet()
        }
        .doOnError {
          view.showThrowableError(it, message = "设置密码失败")
        }
        .subscribe()
  }

  private fun storePassword(password: String) {
    mMerchantPwd = password
  }

}
