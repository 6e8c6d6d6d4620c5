/*
 * Pairs the about screen's view and presenter: the presenter takes tapped characters and update
 * checks, and the view opens the advanced screen with the type string the presenter picks.
 */
package com.cyvonia.business.takeaway.container.settings.about

import com.cyvonia.business.takeaway.base.BasePresenter
import com.cyvonia.business.takeaway.base.BaseView
import com.cyvonia.business.takeaway.model.info.UpdateInfo

interface AboutContract {

    interface AboutView : BaseView<AboutPresenter> {
        fun navigateToUltraMan(advancedType: String)
    }

    interface AboutPresenter : BasePresenter {

        fun onInputChar(currentStr: String)

        fun checkForUpdate(onShouldUpdate: (updateInfo: UpdateInfo) -> Unit)
    }
}
