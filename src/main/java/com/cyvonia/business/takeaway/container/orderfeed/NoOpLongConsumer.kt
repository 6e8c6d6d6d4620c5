package com.cyvonia.business.takeaway.container.orderfeed

import io.reactivex.functions.Consumer

/**
 * description: Consumer that ignores every value it receives
 */
internal object NoOpLongConsumer : Consumer<Long> {
    /**
     * The interval's work happens in doOnNext, so the emitted tick counts need no handling.
     */
    override fun accept(l: Long) {
    }
}
