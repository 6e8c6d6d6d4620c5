/*
 * Pairs the print settings view, which redraws the print count and printer connection rows, with
 * its presenter.
 */
package com.cyvonia.business.takeaway.container.settings.print

import com.cyvonia.business.takeaway.base.BasePresenter
import com.cyvonia.business.takeaway.base.BaseView

class PrintContract {

    interface View : BaseView<Presenter> {

        fun showPrintCount()

        fun showConnectionState()
    }

    interface Presenter : BasePresenter
}
