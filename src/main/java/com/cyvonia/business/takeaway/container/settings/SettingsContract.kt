/*
 * Defines the settings screen's view and presenter pair: the presenter sends each toggle change
 * and calls onUpdateError if it fails, while the view only needs refreshView to redraw.
 */
package com.cyvonia.business.takeaway.container.settings

import com.cyvonia.business.takeaway.base.BasePresenter
import com.cyvonia.business.takeaway.base.BaseView

interface SettingsContract {

    interface SettingsView : BaseView<SettingsPresenter> {
        fun refreshView()
    }

    interface SettingsPresenter : BasePresenter {
        /**
         * Both flags default to null, so a caller can name just the one points setting it changes.
         */
        fun updatePointsUsages(isPointDeduct: Boolean? = null, isPointReward: Boolean? = null, onUpdateError: () -> Unit)

        fun updateGroupTakeaway(groupUid: String, isOpen: Boolean, onUpdateError: () -> Unit)

        fun updatePrepayDeduct(enabled: Boolean, onUpdateError: () -> Unit)

        fun updateAutoAccept(isOpen: Boolean, onUpdateError: () -> Unit)

        fun updateTakeawayEnabled(isOpen: Boolean, onUpdateError: () -> Unit)
    }
}
