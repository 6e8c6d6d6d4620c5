/*
 * Groups the view and presenter interfaces for the delivery partner settings screen: the presenter
 * saves the partner toggle, and the view redraws the partner rows.
 */
package com.cyvonia.business.takeaway.container.settings.delivery

import com.cyvonia.business.takeaway.base.BasePresenter
import com.cyvonia.business.takeaway.base.BaseView

class DeliveryContract {

    interface PartnersPresenter : BasePresenter {
        fun setPartnerEnabled(enabled: Boolean, onSuccess: () -> Unit)
    }

    interface PartnersView : BaseView<PartnersPresenter> {
        fun refreshPartners()
    }

}
