/*
 * Drives the merchant login screen: on attach it either replays a saved phone and token as a
 * silent automatic login or prepares the empty form, and it runs manual logins by password or PIN.
 * A manual login chains a network probe, the login call, push registration and configuration
 * loading strictly in order. A cached login runs only push registration and configuration loading,
 * side by side. Every step keeps its disposable in one shared CompositeDisposable so that detach
 * cancels all pending work, and the session store holds the account and business data that later
 * steps read.
 */
package com.cyvonia.business.takeaway.container.login

import com.cyvonia.business.takeaway.TakeawayApplicationLike
import com.cyvonia.business.takeaway.model.Store
import com.cyvonia.business.takeaway.model.info.AccountLoginInfo
import com.cyvonia.business.takeaway.model.info.BusinessInfo
import com.cyvonia.business.takeaway.network.NetworkConfig
import com.cyvonia.business.takeaway.network.StoreSettingsApi
import com.cyvonia.business.takeaway.network.TakeawayApi
import com.cyvonia.business.takeaway.tool.DeviceHelper
import com.cyvonia.business.takeaway.tool.PreferenceDelegate
import com.cyvonia.business.takeaway.tool.PushHelper
import com.cyvonia.business.takeaway.tool.SensorsTracker
import com.cyvonia.business.takeaway.tool.doOnStart
import com.cyvonia.business.takeaway.tool.retryOnError
import com.cyvonia.business.uilib.constants.Messages
import com.cyvonia.business.uilib.util.ZHApiException
import com.cyvonia.business.uilib.util.ZHIgnoreException
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import java.util.concurrent.TimeUnit

/**
 * The phone, token and business uid given here come from a saved account; a blank token means
 * there is nothing to replay and the user must log in by hand.
 */
class LoginPresenter(
    private val mView: LoginContract.LoginView,
    private val businessGroupCount: Int,
    private val phoneId: String,
    private val token: String,
    private val businessUid: String
) : LoginContract.LoginPresenter {

    /**
     * Backed by a preference under the key merchant_pwd with an empty default; a successful login
     * always writes an empty value.
     */
    private var mMerchantPwd by PreferenceDelegate("merchant_pwd", "")

    /**
     * Holds the countdown, the probe, the login, push registration and config loading
     * subscriptions, so detach can cancel all of them at once.
     */
    private val mSubscriptions = CompositeDisposable()


    override fun attach() {
        showSavedAccount()
    }

    override fun requestPin(phone: String) {
        StoreSettingsApi.requestPin(mView, phone, mSubscriptions) { startCountdown(it) }
    }

    /**
     * A saved phone is shown even when there is no token, so the user only has to enter the
     * password or PIN.
     */
    private fun showSavedAccount() {
        if (phoneId.isNotBlank()) {
            mView.showPhone(phoneId)
        }
        if (token.isNotBlank()) {
            cacheAccount()
        } else {
            mView.applyStyle(Store.Font.Style.Bold)
            mView.applyStyle(Store.Font.Style.NotBold)
            // The PIN argument is empty, so focus goes to the phone field when no phone was saved
            // and to the password field otherwise.
            focusEmptyInput(phoneId, "")
        }
    }

    /**
     * A sec below 60 is taken to mean a code was sent earlier and is still cooling down, so the
     * user is told to wait before the countdown runs.
     */
    private fun startCountdown(sec: Long) {
        if (sec < 60) {
            mView.showToast("您已发送验证码，请稍后再尝试")
        }
        mView.setPinCountdownRunning(true)

        // The interval emits 0, 1, 2 and so on, take(sec + 1) stops it after the last tick, and
        // the map turns this into a countdown; for sec = 60 the view shows 60 down to 0 and then
        // completes.
        Observable
            .interval(0, 1, TimeUnit.SECONDS)
            .take(sec + 1)
            .map { sec - it }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Long> {
                override fun onSubscribe(d: Disposable) {
                    // Registering the disposable means a detach stops the ticking and no further
                    // view calls are made.
                    mSubscriptions.add(d)
                }

                override fun onNext(t: Long) {
                    mView.showPinCountdown(t.toString())
                }

                override fun onError(e: Throwable) {
                    mView.showPinCountdown("")
                }

                override fun onComplete() {
                    mView.setPinCountdownRunning(false)
                    mView.showPinCountdown("")
                }
            })
    }

    override fun resetPassword(phone: String, pin: String, pwd: String) {
        StoreSettingsApi.changePassword(mView, phone, pin, pwd, mSubscriptions)
    }

    /**
     * Blank input is silently ignored, with no message shown to the user.
     */
    override fun login(byPwd: Boolean, phone: String, pwdOrPin: String) {
        if (phone.isBlank() || pwdOrPin.isBlank())
            return
        performLogin(false, phone, byPwd, pwdOrPin)
    }

    /**
     * Writes a minimal session account from the saved phone, token and group count before any
     * network call, because the config step reads Store.Session.accountLoginInfo.
     */
    private fun cacheAccount() {
        //load cache first
        Store.Session.setAccountLoginInfo(
            AccountLoginInfo(
                businessGroupCount,
                emptyList(),
                emptyList(),
                phoneId,
                false,
                "",
                token
            )
        )
        performLogin(true, phoneId)
    }

    private fun performLogin(
        showCached: Boolean,
        phone: String,
        byPwd: Boolean = false,
        pwdOrPin: String = ""
    ) {

        val pushId = PushHelper.pushId

        // Login cannot go on without a push id; the restart reason says the device id is empty
        // when it is blank, and otherwise says the push id is empty.
        if (pushId.isNullOrEmpty()) {
            mView.showToast("设备号或推送ID为空，将重启应用")
            mView.clearAutoLogin()
            TakeawayApplicationLike.instance.reStartApplication(if (DeviceHelper.deviceId.isBlank()) Messages.instance.deviceIdEmpty else Messages.instance.pushIdEmpty)
            return
        }

        // The probe and login singles are built only for a manual login; the cached path passes
        // null, and run never uses them in that case.
        run(
            showCached,
            phone,
            pushId,
            if (!showCached) Single.create<ResponseBody> { emitter ->
                TakeawayApi.downloadUrl(NetworkConfig.probeUrl)
                    .doOnStart {
                        mView.setLoadingIndicator(true, "检测网络连接")
                    }
                    .retryOnError("urlPing", delayMillis = 2000)
                    .doOnSubscribe {
                        mSubscriptions.add(it)
                    }
                    .doOnSuccess {
                        // Each wrapped call forwards its result to the outer emitter. On failure
                        // it shows the error itself and emits ZHIgnoreException instead, so the
                        // chain stops without a second message.
                        emitter.onSuccess(it)
                    }
                    .doOnError {
                        mView.showThrowableError(it, false, "网络连接失败")
                        emitter.onError(ZHIgnoreException())
                    }
                    .subscribe()
            } else null,
            if (!showCached) Single.create<AccountLoginInfo> { emitter ->
                TakeawayApi.login(byPwd, phone, pwdOrPin, pushId)
                    .doOnStart {
                        mView.setLoadingIndicator(true, "正在登录")
                    }
                    .retryOnError(isAutoGetToken = false)
                    .doOnSubscribe {
                        mSubscriptions.add(it)
                    }
                    .doOnSuccess {
                        // The session account is replaced with the server's answer before the
                        // config step reads it.
                        Store.Session.setAccountLoginInfo(it)
                        // no password is kept on the device; an expired token leads back to the login screen
                        saveMerchantPwd("")
                        SensorsTracker.login(DeviceHelper.deviceId)
                        emitter.onSuccess(it)
                    }
                    .doOnError {
                        mView.showThrowableError(it, false, "登录失败")
                        emitter.onError(ZHIgnoreException())
                    }
                    .subscribe()
            } else null
        ) {
            // A password login, or an account without the initPassword flag, goes straight to the
            // main screen; a PIN login on an account that still needs a first password goes to the
            // set-password screen with the PIN and push id.
            if (byPwd || !Store.Session.accountLoginInfo.initPassword) {
                mView.openMainScreen()
            } else {
                mView.showInitPassword(phone, pwdOrPin, pushId)
            }
        }
    }

    private fun focusEmptyInput(phone: String?, pin: String?) {
        if (phone.isNullOrBlank()) {
            mView.focusPhone()
        } else if (pin.isNullOrBlank()) {
            mView.focusPassword()
        }
    }

    private fun run(
        showCache: Boolean,
        phone: String,
        pushId: String,
        checkNetwork: Single<ResponseBody>?,
        login: Single<AccountLoginInfo>?,
        onEnd: () -> Unit
    ) {
        // The concat subscribes to each single only after the previous one has succeeded, so a
        // failed probe never sends the login request. The cached merge starts push registration
        // and config loading at the same time.
        when (showCache) {
            true -> Single.merge(registerPush(pushId, showCache), fetchConfig(phone, showCache))
            false -> Single.concat(checkNetwork, login, registerPush(pushId, showCache), fetchConfig(phone, showCache))
        }
            .doOnComplete {
                // This runs only when every step has succeeded; it hides the loading indicator, or
                // clears the auto-login message, before handing off to onEnd.
                showMessage(showCache, false)
                onEnd.invoke()
            }
            .doOnError {
                // Any failed step clears the auto-login data, so the next launch shows the manual
                // form instead of retrying a bad token.
                mView.clearAutoLogin()
            }
            .subscribe()
    }

    private fun registerPush(pushId: String, showCache: Boolean): Single<String> {
        return Single.create<String> { emitter ->
            TakeawayApi.registerPushChannel("getui", pushId)
                .doOnStart {
                    showMessage(showCache, true, "正在注册推送")
                }
                .retryOnError()
                .doOnSubscribe {
                    mSubscriptions.add(it)
                }
                .doOnSuccess {
                    emitter.onSuccess(it)
                }
                .doOnError {
                    mView.showThrowableError(it, false, "注册失败")
                    emitter.onError(ZHIgnoreException())
                }
                .subscribe()
        }
    }

    private fun fetchConfig(phone: String, showCache: Boolean): Single<Any> {
        return Single.create<Any> { emitter ->
            buildAccountSingle(phone, showCache)
                .doOnStart {
                    showMessage(showCache, true, "正在获取配置信息")
                }
                .retryOnError()
                .doOnSubscribe {
                    mSubscriptions.add(it)
                }
                .doOnSuccess {
                    // With a single business, the result is taken to be a BusinessInfo and becomes
                    // the current business. On the boss path, that result comes from
                    // pullManagerBusinessInfo.
                    if (Store.Session.hasSingleBusiness()) {
                        Store.Session.setCurrentBusiness(it as BusinessInfo)
                    }
                    emitter.onSuccess(it)
                }
                .doOnError {
                    mView.showThrowableError(it, false, "获取配置信息失败")
                    emitter.onError(ZHIgnoreException())
                }
                .subscribe()
        }
    }

    /**
     * There are three cases. A boss is saved with an empty business uid and loads the manager's
     * business info. A manual non-boss login must pass the hasSingleBusiness check and then loads
     * that business. A cached non-boss login loads the business whose uid was saved with the
     * account.
     */
    private fun buildAccountSingle(phone: String, showCache: Boolean): Single<*> {
        return Single.just(Store.Session.accountLoginInfo)
            .flatMap {
                when {
                    //老板
                    it.isBoss -> {
                        mView.saveAccount(it.businessGroupCount, it.phoneId, it.jwtToken, "")
                        StoreSettingsApi.pullManagerBusinessInfo(phone)
                    }
                    //店长
                    !showCache -> {
                        Store.Session.setBusinessList(it.businesses)
                        if (!Store.Session.hasSingleBusiness()) {
                            // Thrown inside flatMap, this becomes an error of the returned single,
                            // so fetchConfig shows it and the whole login chain fails.
                            throw ZHApiException(message = "店长只能有1家门店的管理权限！（${it.businesses.size}）")
                        }
                        mView.saveAccount(it.businessGroupCount, it.phoneId, it.jwtToken, it.businesses[0].uid)
                        TakeawayApi.pullBusiness(phone, it.businesses[0].uid)
                            .doOnSuccess { business ->
                                Store.Session.setCurrentBusiness(business)
                            }
                    }
                    //缓存登录
                    else -> {
                        TakeawayApi.pullBusiness(phone, businessUid)
                            .doOnSuccess { business ->
                                Store.Session.setBusinessList(listOf(business))
                                Store.Session.setCurrentBusiness(business)
                            }
                    }
                }
            }
    }

    /**
     * A manual login reports progress through the blocking loading indicator, while a cached login
     * only updates a light auto-login message; with no message given, null is passed through.
     */
    private fun showMessage(showCache: Boolean, loading: Boolean, message: String? = null) {
        if (!showCache) {
            mView.setLoadingIndicator(loading, message)
        } else {
            mView.showAutoLoginMessage(message)
        }
    }

    override fun detach() {
        // Clearing disposes every tracked subscription but leaves the container usable, so the
        // presenter can be attached again.
        mSubscriptions.clear()
    }

    private fun saveMerchantPwd(pwd: String) {
        mMerchantPwd = pwd
    }
}
