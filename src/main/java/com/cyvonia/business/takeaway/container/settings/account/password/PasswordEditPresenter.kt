/*
 * Sends the change-password and code requests through StoreSettingsApi and runs the resend
 * countdown that the view displays. Every subscription joins one CompositeDisposable, so detach
 * cancels pending requests and any running countdown. After that, anything added to it is disposed
 * at once.
 */
package com.cyvonia.business.takeaway.container.settings.account.password

import com.cyvonia.business.takeaway.network.StoreSettingsApi
import com.cyvonia.business.takeaway.tool.PreferenceDelegate
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * @Desc   密码编辑presneter
 */
class PasswordEditPresenter(val view: PasswordEditContract.View) : PasswordEditContract.Presenter {
    /**
     * Backed by a preference under the key merchant_pwd, with an empty string as the default.
     */
    private var merchantPwd by PreferenceDelegate("merchant_pwd", "")

    private val disposables = CompositeDisposable()

    override fun attach() {
    }

    override fun detach() {
        disposables.dispose()
    }

    override fun resetPassword(phone: String, pin: String, newPwd: String, onPasswordSuc:() -> Unit) {
        StoreSettingsApi.changePassword(view, phone, pin, newPwd, disposables, {
            // The password is not kept on the device: an empty one clears any saved before, so an
            // expired token leads back to the login screen.
            storeMerchantPwd("")
            onPasswordSuc()
        })
    }

    private fun storeMerchantPwd(newPwd: String) {
        merchantPwd = newPwd
    }

    override fun sendCode(phone: String) {
        // The success callback hands over the countdown length in seconds.
        StoreSettingsApi.requestPin(view, phone, disposables, { it ->
            startCountdown(it)
        })
    }

    private fun startCountdown(seconds: Long) {
        // Values under 60 also show a toast saying a code was already sent, but the countdown
        // still runs for the given seconds.
        if (seconds < 60) {
            view.showToast("您已发送验证码，请稍后再尝试")
        }
        // Sending stays disabled until the countdown completes or errors. With seconds = 3, the
        // ticks come at elapsed 0 to 3, one second apart with the first at once. take stops after
        // four ticks, map shows 3, 2, 1, 0, and then doOnComplete re-enables sending.
        view.setSendDisabled(true)
        view.showCountdown("")
        //倒计时，切入ui线程
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(seconds + 1)
                .map { elapsed ->
                    seconds - elapsed
                }
                .doOnSubscribe { d -> disposables.add(d) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { remaining ->
                    view.showCountdown("" + remaining)
                }
                .doOnError {
                    view.setSendDisabled(false)
                    view.showCountdown("")
                }
                .doOnComplete {
                    view.setSendDisabled(false)
                    view.showCountdown("")
                }.subscribe()
    }

}
