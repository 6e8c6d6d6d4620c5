/*
 * Groups the view and presenter interfaces for business usage settings: the presenter sends prepay
 * and points usage changes, and the view is told when usage info changes.
 */
package com.cyvonia.business.takeaway.container.settings.business

import com.cyvonia.business.takeaway.base.BasePresenter
import com.cyvonia.business.takeaway.base.BaseView

class BusinessContract {

    interface BusinessView : BaseView<BusinessPresenter>{
        fun onUsageUpdated()
    }

    interface BusinessPresenter : BasePresenter {
        fun updatePrepayDeduct(enabled: Boolean, onUpdateError: () -> Unit)
        /**
         * Both flags default to null, so a caller may pass just one of them; how a null is handled
         * is up to StoreSettingsApi.
         */
        fun updatePointsUsages(pointDeduct: Boolean? = null, pointReward: Boolean? = null, onUpdateError: () -> Unit)
    }
}
