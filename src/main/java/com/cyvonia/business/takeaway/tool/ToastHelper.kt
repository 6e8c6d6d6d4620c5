/*
 * Shows a toast from any thread by passing the message through a one-item Observable observed on
 * the Android main thread, where ToastConsumer builds the toast.
 */
package com.cyvonia.business.takeaway.tool

import android.widget.Toast
import com.cyvonia.business.takeaway.TakeawayApplicationLike
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

/**
 * Toast辅助类
 */
object ToastHelper {

    fun showToast(message: String, duration: Int = Toast.LENGTH_SHORT) {
        Observable.just(message)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ToastConsumer(duration))
    }

    fun toast(message: String) = showToast(message)

    private class ToastConsumer(private val duration: Int) : Consumer<String> {
        override fun accept(t: String) {
            // The application context is used, so no activity reference is needed.
            val app = TakeawayApplicationLike.instance.application
            Toast.makeText(app, t, duration).show()
        }
    }
}
