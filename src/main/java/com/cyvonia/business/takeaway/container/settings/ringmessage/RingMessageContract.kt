/*
 * Pairs the ring-message presenter with a view whose only extra duty is redrawing the summaries
 * when the presenter asks.
 */
package com.cyvonia.business.takeaway.container.settings.ringmessage

import com.cyvonia.business.takeaway.base.BasePresenter
import com.cyvonia.business.takeaway.base.BaseView

/**
 * 铃声消息 — MVP 契约接口
 */
class RingMessageContract {
    interface Presenter : BasePresenter

    interface View : BaseView<Presenter> {
        fun updateSummaries()
    }
}
