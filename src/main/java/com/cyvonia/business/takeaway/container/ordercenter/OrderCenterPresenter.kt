/*
 * Implements the order center presenter with empty attach and detach, so it keeps no state and
 * starts no work.
 */
package com.cyvonia.business.takeaway.container.ordercenter

/**
 * Presenter of [OrderCenterContract].
 */
class OrderCenterPresenter(private val mView: OrderCenterContract.View)
    : OrderCenterContract.Presenter {
    override fun attach() {}
    override fun detach() {}
}
