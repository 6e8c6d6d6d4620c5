/*
 * Declares the view and presenter roles for the order center; neither adds members to its base
 * interface.
 */
package com.cyvonia.business.takeaway.container.ordercenter

import com.cyvonia.business.takeaway.base.BasePresenter
import com.cyvonia.business.takeaway.base.BaseView

interface OrderCenterContract {

    interface View : BaseView<Presenter>

    interface Presenter : BasePresenter
}
