/*
 * Keeps the print settings view in step with two bus events, delivered on the main thread:
 * business info changes redraw the print count and printer connection events redraw the connection
 * state. attach starts both subscriptions, and detach disposes them together through one
 * CompositeDisposable. A disposed CompositeDisposable disposes anything added later, so calling
 * attach after detach subscribes nothing.
 */
package com.cyvonia.business.takeaway.container.settings.print

import com.cyvonia.business.takeaway.model.event.BusinessInfoChangedEvent
import com.cyvonia.business.takeaway.model.event.PrinterConnectionEvent
import com.cyvonia.business.takeaway.tool.RxBus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

class PrintPresenter(val mView: PrintContract.View) : PrintContract.Presenter {

    private val disposables = CompositeDisposable()

    override fun attach() {
        subscribeEvents()
    }

    override fun detach() {
        disposables.dispose()
    }

    fun subscribeEvents() {
        disposables.add(RxBus.toObservable(BusinessInfoChangedEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Events without newInfo are ignored; otherwise showPrintCount also redraws
                    // the connection row.
                    if (it.newInfo != null) {
                        mView.showPrintCount()
                    }
                })

        disposables.add(RxBus.toObservable(PrinterConnectionEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    mView.showConnectionState()
                })
    }
}
