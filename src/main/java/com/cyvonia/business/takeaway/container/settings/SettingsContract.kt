package com.cyvonia.business.takeaway.container.settings

import com.cyvonia.business.takeaway.base.BasePresenter
import com.cyvonia.business.takeaway.base.BaseView

interface SettingsContract {

    interface SettingsView : BaseView<SettingsPresenter> {
        fun refreshView()
    }

    interface SettingsPresenter : BasePresenter {
        /**
         * Both flags default to null, so a caller can pass only the one it changes.
         */
        fun updatePointsUsages(isPointsEnabled: Boolean? = null, isTradeEnabled: Boolean? = null, onUpdateError: () -> Unit)

        fun updateActiveUser(activeUid: String, enabled: Boolean, onUpdateError: () -> Unit)

        fun updateStoreInfo(enabled: Boolean, onUpdateError: () -> Unit)

        fun updateGroupConfig(enabled: Boolean, onUpdateError: () -> Unit)

        /**
         * Each update takes an onUpdateError callback for the failure path.
         */
        fun updateBusinessInfo(enabled: Boolean, onUpdateError: () -> Unit)
    }
}
