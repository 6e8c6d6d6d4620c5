/*
 * Passes usage updates straight to StoreSettingsApi, along with the view and one shared
 * CompositeDisposable, and listens on RxBus for business-info changes. attach must run before any
 * change reaches the view. detach disposes the composite, which ends the event subscription along
 * with whatever the API added to it. A disposed CompositeDisposable disposes anything added later,
 * so this presenter can't be used again after detach.
 */
package com.cyvonia.business.takeaway.container.settings.business

import com.cyvonia.business.takeaway.container.settings.business.BusinessContract.BusinessPresenter
import com.cyvonia.business.takeaway.container.settings.business.BusinessContract.BusinessView
import com.cyvonia.business.takeaway.model.event.BusinessInfoChangedEvent
import com.cyvonia.business.takeaway.network.StoreSettingsApi
import com.cyvonia.business.takeaway.tool.RxBus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

class BusinessPresenterImpl(val mView: BusinessView) : BusinessPresenter {

    private val disposables = CompositeDisposable()

    override fun attach() {
        subscribeUsageEvents()
    }

    override fun detach() {
        disposables.dispose()
    }

    override fun updatePrepayDeduct(enabled: Boolean, onUpdateError: () -> Unit) {
        // Maps onto the prepay-trade usage call, with enabled passed on unchanged.
        StoreSettingsApi.updatePrepayTradeUsages(mView, disposables, enabled, onUpdateError)
    }

    override fun updatePointsUsages(pointDeduct: Boolean?, pointReward: Boolean?, onUpdateError: () -> Unit) {
        // Both nullable flags go through as given, with no defaults filled in here.
        StoreSettingsApi.updatePointsTradeUsages(mView, disposables, pointDeduct, pointReward, onUpdateError)
    }

    private fun subscribeUsageEvents() {
        // The events are observed on the Android main thread, so onUsageUpdated runs there. Events
        // whose newInfo is null are dropped without telling the view.
        disposables.add(
                RxBus.observe(BusinessInfoChangedEvent::class.java)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { event ->
                            if (event.newInfo != null) {
                                mView.onUsageUpdated()
                            }
                        })
    }
}
