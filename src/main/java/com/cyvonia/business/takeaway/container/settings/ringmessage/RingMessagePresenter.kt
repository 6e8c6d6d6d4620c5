/*
 * Listens on RxBus for BusinessInfoChangedEvent and has the view redraw its ring summaries on the
 * main thread. attach starts the subscription and detach disposes it.
 */
package com.cyvonia.business.takeaway.container.settings.ringmessage

import com.cyvonia.business.takeaway.model.event.BusinessInfoChangedEvent
import com.cyvonia.business.takeaway.tool.RxBus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * 铃声消息 — Presenter
 */
class RingMessagePresenter(
  val view: RingMessageContract.View
) : RingMessageContract.Presenter {

  /**
   * Once disposed in detach, a CompositeDisposable disposes anything added later, so calling
   * attach again does not resubscribe.
   */
  private val rxBinder = CompositeDisposable()

  override fun attach() {
        subscribeVoiceConfig()
    }

  override fun detach() {
        rxBinder.dispose()
    }

  // ── RxBus 订阅：BusinessInfoChangedEvent → 刷新铃声 Summary ──
  fun subscribeVoiceConfig() {
        // Events are delivered on the main thread because updateSummaries writes to views.
        rxBinder.add(RxBus.observe(BusinessInfoChangedEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { event ->
                if (event.newInfo != null) {
                    // The view rereads the session itself, so the event payload is only checked
                    // for null and is not passed on.
                    view.updateSummaries()
                }
            })
    }
}
