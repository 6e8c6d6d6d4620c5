/*
 * Hands the download subscription's Disposable to the start callback so the caller can cancel it.
 */
package com.cyvonia.business.takeaway.network

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class DownloadStartConsumer(private val onStart: (Disposable) -> Unit) : Consumer<Disposable> {
    override fun accept(disposable: Disposable) {
        onStart(disposable)
    }
}
