/*
 * Contract for the business-management screen: the presenter pushes store info, takeaway status
 * and today/yesterday order totals into the view, and refreshStats reloads the totals.
 */
package com.cyvonia.business.takeaway.container.businessmanage

import com.cyvonia.business.takeaway.base.BasePresenter
import com.cyvonia.business.takeaway.base.BaseView

interface BusinessManageContract {
    interface View : BaseView<Presenter> {
        fun showBusinessInfo(name: String, hint: String, picUrl: String?)
        fun showTakeawayStatus(status: String)
        fun showTodayStats(amount: Double, count: Int)
        fun showLastDayStats(amount: Double, count: Int)
    }

    interface Presenter : BasePresenter {
        fun refreshStats()
    }
}
