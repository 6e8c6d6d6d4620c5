/*
 * Extension helpers for RxJava Single request chains and throttled click handling. A Single gets
 * its schedulers from subscribeOnMain or its aliases, callbacks from the on* steps, optional
 * retry, and Response unwrapping, and execute subscribes it. The two click helpers turn view
 * clicks and adapter child clicks into throttled streams. Their subscriptions go into a caller's
 * CompositeDisposable, so disposing it stops delivery.
 */
package com.cyvonia.business.takeaway.tool

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jakewharton.rxbinding2.view.RxView
import com.cyvonia.business.takeaway.network.NetworkConfig
import com.cyvonia.business.takeaway.network.RetryWithDelay
import com.cyvonia.business.uilib.util.LogUtils
import com.cyvonia.business.uilib.util.ZHApiException
import com.cyvonia.business.uilib.util.ZHTokenExpiredException
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import retrofit2.Response

/**
 * The inner subscribeOn(io) sits nearest the source and decides where the upstream work
 * subscribes, while the outer one only decides where doOnSubscribe runs; success and error arrive
 * on the main thread.
 */
fun <T> Single<T>.subscribeOnMain(doOnSubscribe: () -> Unit = {}): Single<T> = this
    .subscribeOn(Schedulers.io())
    .doOnSubscribe { doOnSubscribe() }
    // the doOnSubscribe callback runs on the main thread
    .subscribeOn(AndroidSchedulers.mainThread())
    .observeOn(AndroidSchedulers.mainThread())

fun <T> Single<T>.doOnStart(doOnSubscribe: () -> Unit): Single<T> = subscribeOnMain(doOnSubscribe)

/**
 * A request chain: asRequest puts it on the io and main threads like subscribeOnMain, the on*
 * steps attach callbacks, and execute subscribes.
 */
fun <T> Single<T>.asRequest(doOnSubscribe: () -> Unit = {}): Single<T> = subscribeOnMain(doOnSubscribe)

fun <T> Single<T>.onSubscribe(onSubscribe: (Disposable) -> Unit): Single<T> = doOnSubscribe { onSubscribe(it) }

fun <T> Single<T>.onSuccess(onSuccess: (T) -> Unit): Single<T> = doOnSuccess { onSuccess(it) }

/**
 * Same as onSuccess, since a Single emits at most one value.
 */
fun <T> Single<T>.onNext(onNext: (T) -> Unit): Single<T> = doOnSuccess { onNext(it) }

fun <T> Single<T>.onError(onError: (Throwable) -> Unit): Single<T> = doOnError { onError(it) }

/**
 * Subscribes with no consumers, so results reach only callbacks attached earlier in the chain.
 */
fun <T> Single<T>.execute(): Disposable = subscribe()

/**
 * Resubscribes the upstream on error, with each retry decision delegated to RetryWithDelay using
 * these limits, the tag and the token flag.
 */
fun <T> Single<T>.retryOnError(
    tag: String? = null,
    maxRetries: Int = 3,
    delayMillis: Int = 1000,
    isAutoGetToken: Boolean = true
): Single<T> {
    return this.retryWhen(
        RetryWithDelay(
            maxRetries,
            delayMillis,
            tag,
            isAutoGetToken
        )
    )
}

/**
 * An exception thrown inside map reaches subscribers as onError, so callers see either the body or
 * one of these ZH exceptions.
 */
fun <T> Single<Response<T>>.unwrapResponse(): Single<T> = this
    .map { response ->
        if (response.isSuccessful) {
            response.body() ?: throw ZHApiException(
                message = "response.body() is null"
            )
        } else {
            // A missing error body becomes its own ZHApiException without the HTTP code.
            val errorMessage = response.errorBody()?.string() ?: throw ZHApiException(
                message = "response.errorBody() is null"
            )
            val code = response.code()
            val apiErrorMessage = NetworkConfig.getErrorMessage(code, errorMessage)
            // For example, a 401 raises ZHTokenExpiredException, while a 500 raises
            // ZHApiException(500, ...), each carrying the message from
            // NetworkConfig.getErrorMessage.
            if (code == 401) {
                throw ZHTokenExpiredException(code, apiErrorMessage)
            } else {
                throw ZHApiException(code, apiErrorMessage)
            }
        }
    }

/**
 * throttleFirst passes the first click and drops the rest until intervalMillis has passed; with
 * 1000 ms, clicks at 0, 300 and 1200 ms run onClick at 0 and 1200.
 */
fun View.onClickThrottled(
    disposables: CompositeDisposable,
    intervalMillis: Long = 1000,
    onClick: (View) -> Unit) {
    RxView.clicks(this)
        .throttleFirst(intervalMillis, TimeUnit.MILLISECONDS)
        .doOnSubscribe { disposable ->
            disposables.add(disposable)
        }
        .doOnNext { LogUtils.debug("setOnClickListenerThrottleFirst", Thread.currentThread().name) }
        .doOnNext { onClick(this) }
        .subscribe()
}

fun <T, K : BaseViewHolder>BaseQuickAdapter<T, K>.onItemChildClickThrottled(
    compositeDisposables: CompositeDisposable,
    intervalMillis: Long = 200,
    onClick: (BaseQuickAdapter<Any, BaseViewHolder>, View, Int) -> Unit) {
    // The listener is installed on subscribe and replaces any onItemChildClickListener already set
    // on the adapter; each child click becomes one ItemChildClick emission, throttled to 200 ms by
    // default.
    Observable.create<ItemChildClick> { emitter: ObservableEmitter<ItemChildClick> ->
        this.onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
            emitter.onNext(ItemChildClick(adapter, view, position))
        }
    }
        .throttleFirst(intervalMillis, TimeUnit.MILLISECONDS)
        .doOnSubscribe { disposable ->
            compositeDisposables.add(disposable)
        }
        .doOnNext { LogUtils.debug("setOnItemChildClickListenerThrottleFirst", Thread.currentThread().name) }
        .doOnNext {onClick(it.adapter, it.view, it.position)}
        .subscribe()
}
