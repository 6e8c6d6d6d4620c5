/*
 * Handler for RxJava's retryWhen. It maps each upstream error to a Flowable: an emitted item
 * resubscribes the request, and an error ends the chain. ZH exception types never get the delayed
 * retry. A token-expired one with shouldRelogin set may instead log in again with the stored phone
 * id and password, then resubscribe once that succeeds. Any other error is retried up to
 * maxRetries times, with delays that grow linearly. retryCount is never reset, so every chain that
 * uses the same instance shares it.
 */
package com.cyvonia.business.takeaway.network

import com.cyvonia.business.takeaway.TakeawayApplicationLike
import com.cyvonia.business.takeaway.model.Store
import com.cyvonia.business.takeaway.tool.PreferenceDelegate
import com.cyvonia.business.takeaway.tool.PushHelper
import com.cyvonia.business.uilib.constants.Messages
import com.cyvonia.business.uilib.util.ZHException
import com.cyvonia.business.uilib.util.ZHIgnoreException
import com.cyvonia.business.uilib.util.ZHTokenExpiredException
import com.cyvonia.business.uilib.util.LogUtils
import com.cyvonia.business.uilib.util.StringHelper

import io.reactivex.schedulers.Schedulers
import io.reactivex.Flowable

import java.util.concurrent.TimeUnit

/**
 * 重试机制
 *
 * @param maxRetries      retry 的次数
 * @param delayMillis     retry 之前 delay 时间的基数（毫秒），乘以已重试次数
 * @param requestName     请求名称
 * @param shouldRelogin   已登录后token过期时,是否需要重新获取token
 */
class RetryWithDelay(private val maxRetries: Int,
                     private val delayMillis: Int,
                     private val requestName: String?,
                     private val shouldRelogin: Boolean) : io.reactivex.functions.Function<Flowable<Throwable>, Flowable<*>> {

    /**
     * Preference-backed values read and written through PreferenceDelegate; the password is kept
     * base64-encoded and decoded by decodedMerchantPwd.
     */
    private var mMerchantPwd by PreferenceDelegate("merchant_pwd", "")
    private var mPhoneId by PreferenceDelegate("phone_id", "")
    private var mToken by PreferenceDelegate("token", "")
    /**
     * 当前已重试次数
     */
    private var retryCount = 0

    /**
     * Decoded again on each access, so it reflects the current stored preference.
     */
    private val decodedMerchantPwd: String
        get() = StringHelper.base64Decode(mMerchantPwd)

    @Throws(Exception::class)
    override fun apply(attempts: Flowable<Throwable>): Flowable<*> {
        // Delegates to applyRetry, which also accepts a Flowable of any Throwable subtype.
        return applyRetry(attempts)
    }

    fun applyRetry(attempts: Flowable<out Throwable>): Flowable<*> {
        // For a plain error with maxRetries 3 and delayMillis 1000, the post-increment gives
        // delays of 1000, 2000 and 3000 ms. The fourth error passes through.
        return attempts.flatMap(object : io.reactivex.functions.Function<Throwable, Flowable<*>> {
            // attempts 即是请求过程中抛出来的异常（Throwable）
            @Throws(Exception::class)
            override fun apply(throwable: Throwable): Flowable<*> {
                LogUtils.instance.debug("RetryWithDelay",requestName, retryCount, maxRetries, delayMillis,throwable)
                throwable.printStackTrace()
                // These types skip the delayed retry entirely. Unless the relogin branch returns,
                // they fall through to the final error.
                if(throwable is ZHException || throwable is ZHIgnoreException) {
                    val pushId = PushHelper.instance.pushId
                    if (throwable is ZHTokenExpiredException && shouldRelogin) {
                        // Without a push id, no login is attempted and the error goes straight to
                        // the subscriber.
                        return if (pushId.isNullOrEmpty()){
                            Flowable.error<Any>(throwable)
                        } else {
                            // The old token is cleared on both paths below, so it is not reused.
                            mToken = ""
                            // With no stored password, the app restarts and the error still ends
                            // the chain.
                            return if (decodedMerchantPwd.isBlank()) {
                                TakeawayApplicationLike.getInstance().reStartApplication(Messages.instance.tokenExpired)
                                Flowable.error<Any>(throwable)
                            } else {
                                // pushId is non-null here because the empty check above returned
                                // first. If login fails, RestartOnError runs, and that error then
                                // ends the retry.
                                TakeawayApi.login(true, mPhoneId, decodedMerchantPwd, pushId!!)
                                    .doOnSuccess {
                                        // The token and session are saved in doOnSuccess, before
                                        // the item reaches retryWhen, so resubscription follows
                                        // the update.
                                        mToken = it.jwtToken
                                        Store.Session.accountLoginInfo = it
                                    }
                                    .doOnError(RestartOnError)
                                    .subscribeOn(Schedulers.io())
                                    .toFlowable()

                            }
                        }

                    }
                } else if(retryCount++ < maxRetries) {
                    // When this Throwable arrives,
                    // we delay the resubscription (if needed) after a delay
                    return Flowable.timer(
                            (delayMillis * retryCount).toLong(),
                            TimeUnit.MILLISECONDS)
                }
                // If max retry times are reached or Throwable is the bad Throwable，
                // we will not retry and the Throwable will be passed to the observers
                return Flowable.error<Any>(throwable)
            }
        })
    }
}
