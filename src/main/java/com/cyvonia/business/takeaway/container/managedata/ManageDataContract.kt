/*
 * Pairs the data screen's view and presenter: the presenter loads figures for a day range or
 * refreshes them, and the view shows the results.
 */
package com.cyvonia.business.takeaway.container.managedata

import com.cyvonia.business.takeaway.base.BasePresenter
import com.cyvonia.business.takeaway.base.BaseView

interface ManageDataContract {

    interface View : BaseView<Presenter> {
        fun showTurnoverAndOrders(turnover: Double, realPay: Double, totalOrders: Int, successOrders: Int)

        fun showDeductions(otherDeduct: Double, pointPrepayDeduct: Double)

        fun showPlaceholders()
    }

    interface Presenter : BasePresenter {
        /**
         * Both values are day offsets from today; the fragment passes -6 and 0 for its seven-day
         * option.
         */
        fun loadByDateRange(startDays: Int, endDays: Int)

        fun refresh()
    }
}
