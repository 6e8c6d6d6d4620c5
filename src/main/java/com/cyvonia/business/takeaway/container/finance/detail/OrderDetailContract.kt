/*
 * Declares the view and presenter roles for the order detail screen, where the presenter turns one
 * order into the list rows the view shows.
 */
package com.cyvonia.business.takeaway.container.finance.detail

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.cyvonia.business.takeaway.base.BasePresenter
import com.cyvonia.business.takeaway.base.BaseView
import com.cyvonia.business.takeaway.model.info.OrderFeedBean

interface OrderDetailContract {

    interface OrderView: BaseView<OrderPresenter> {
    }

    interface OrderPresenter: BasePresenter {
        fun buildItems(orderFeedBean: OrderFeedBean?): List<MultiItemEntity>
    }
}
