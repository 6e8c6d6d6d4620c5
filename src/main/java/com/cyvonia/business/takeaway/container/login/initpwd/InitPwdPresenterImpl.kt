package com.cyvonia.business.takeaway.container.login.initpwd

import com.cyvonia.business.takeaway.network.TakeawayApi
import com.cyvonia.business.takeaway.tool.PreferenceDelegate
import com.cyvonia.business.takeaway.tool.retryOnError
import com.cyvonia.business.takeaway.tool.subscribeOnMain
import com.cyvonia.business.uilib.util.StringHelper
import io.reactivex.disposables.CompositeDisposable

class InitPwdPresenterImpl(private val view: InitPwdContract.InitPwdView, private val phone: String, private val pin: String) : InitPwdContract.InitPwdPresenter {
  private val disposables: CompositeDisposable = CompositeDisposable()
  private var mMerchantPwd : String by PreferenceDelegate("merchant_pwd", "")

  override fun attach() {
    // no ops
  }

  override fun detach() {
    disposables.dispose()
  }

  override fun setPassword(password: String) {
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
          storePassword(StringHelper.base64Encode(password))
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
