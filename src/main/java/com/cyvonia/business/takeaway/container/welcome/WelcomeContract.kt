/*
 * Pairs a welcome view, which receives status text and one finished signal, with a presenter that
 * adds nothing to BasePresenter.
 */
package com.cyvonia.business.takeaway.container.welcome

import com.cyvonia.business.takeaway.base.BasePresenter
import com.cyvonia.business.takeaway.base.BaseView

interface WelcomeContract {
    interface WelcomeView : BaseView<WelcomePresenter> {
        fun onInitFinished()

        fun showInitSummary(summary: String)
    }

    interface WelcomePresenter : BasePresenter {
    }
}
