/*
 * Saves the "dada" delivery partner choice and tells the view to redraw when business info
 * changes. attach subscribes to BusinessInfoChangedEvent on the main thread, and detach disposes
 * the shared CompositeDisposable, which also holds the save request.
 */
package com.cyvonia.business.takeaway.container.settings.delivery

import com.cyvonia.business.takeaway.model.Store
import com.cyvonia.business.takeaway.model.event.BusinessInfoChangedEvent
import com.cyvonia.business.takeaway.network.StoreSettingsApi
import com.cyvonia.business.takeaway.tool.RxBus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

class DeliveryPartnersPresenter(val view: DeliveryContract.PartnersView)
    : DeliveryContract.PartnersPresenter {

    private val disposables = CompositeDisposable()

    override fun attach() {
        subscribeToBusinessChanges()
    }

    override fun detach() {
        disposables.dispose()
    }

    /**
     * Edits a copy of the stored partner list, keeping other partners and never adding a second
     * "dada": ["x"] with enabled true becomes ["x","dada"], and ["dada","x"] with false becomes
     * ["x"].
     */
    override fun setPartnerEnabled(enabled: Boolean, onSuccess: () -> Unit) {
        val currentPartners = Store.Session.currentBusiness
                .deliveryConfigs.deliveryPartners.toMutableList()

        val dadaExisted = currentPartners.contains("dada")
        if (enabled && !dadaExisted) {
            // Enable Dada.
            currentPartners.add("dada")
        }

        if (!enabled && dadaExisted) {
            currentPartners.remove("dada")
        }

        StoreSettingsApi.updateDeliveryConfig(view, disposables,
            deliveryPartners = currentPartners, onUpdateSuccess = onSuccess)
    }

    fun subscribeToBusinessChanges() {
        disposables.add(RxBus.observe(BusinessInfoChangedEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Events without newInfo are ignored.
                it.newInfo?.run { view.refreshPartners() } })
    }

}
