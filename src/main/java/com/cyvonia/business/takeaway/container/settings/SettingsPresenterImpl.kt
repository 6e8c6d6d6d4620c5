/*
 * Drives the store settings screen. Each update method passes one toggle to StoreSettingsApi,
 * together with the view, the caller's error callback and the shared disposable container. attach
 * starts three event-bus listeners: business-info and group-config change events redraw the view,
 * and a store reload event refetches either the group config or the current business, chosen by
 * the account role, and stores the result in Store.Session. Listeners, reloads and update calls
 * all share one CompositeDisposable, so detach cancels them together.
 */
package com.cyvonia.business.takeaway.container.settings

import com.cyvonia.business.takeaway.constants.Constants
import com.cyvonia.business.takeaway.model.Store
import com.cyvonia.business.takeaway.model.event.BusinessGroupConfigChangedEvent
import com.cyvonia.business.takeaway.model.event.BusinessInfoChangedEvent
import com.cyvonia.business.takeaway.model.event.StoreInfoReloadEvent
import com.cyvonia.business.takeaway.network.StoreSettingsApi
import com.cyvonia.business.takeaway.network.TakeawayApi
import com.cyvonia.business.takeaway.tool.RxBus
import com.cyvonia.business.takeaway.tool.retryOnError
import com.cyvonia.business.takeaway.tool.subscribeOnMain
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

class SettingsPresenterImpl(
    val view: SettingsContract.SettingsView
) : SettingsContract.SettingsPresenter {

    /**
     * After detach disposes this container, anything added later is disposed at once by RxJava.
     * One instance therefore supports a single attach/detach cycle.
     */
    private val disposables = CompositeDisposable()

    override fun attach() {
        // Nothing is loaded here; the listeners only fetch data when a StoreInfoReloadEvent
        // arrives.
        subscribeEvents()
    }

    override fun detach() {
        disposables.dispose()
    }

    override fun updatePointsUsages(isPointDeduct: Boolean?, isPointReward: Boolean?, onUpdateError: () -> Unit) {
        StoreSettingsApi.updatePointsTradeUsages(
            view = view,
            compositeDisposable = disposables,
            enablePointsExchange = isPointDeduct,
            enablePointsAdd = isPointReward,
            onUpdateError = onUpdateError
        )
    }

    override fun updateGroupTakeaway(groupUid: String, enabled: Boolean, onUpdateError: () -> Unit) {
        // The logged-in account's phoneId goes as managerUid, and groupUid is sent as the group's
        // uid.
        StoreSettingsApi.updateManagerTakeawayStatus(
            view = view,
            managerUid = Store.Session.accountLoginInfo.phoneId,
            uid = groupUid,
            compositeDisposable = disposables,
            enabled = enabled,
            onUpdateError = onUpdateError
        )
    }

    override fun updatePrepayDeduct(enabled: Boolean, onUpdateError: () -> Unit) {
        StoreSettingsApi.updatePrepayTradeUsages(
            view = view,
            compositeDisposable = disposables,
            enabled = enabled,
            onUpdateError = onUpdateError
        )
    }

    override fun updateAutoAccept(enabled: Boolean, onUpdateError: () -> Unit) {
        StoreSettingsApi.updateAutoAccept(
            view = view,
            compositeDisposable = disposables,
            enableAutoAccept = enabled,
            onUpdateError = onUpdateError
        )
    }

    override fun updateTakeawayEnabled(enabled: Boolean, onUpdateError: () -> Unit) {
        StoreSettingsApi.updateTakeawayEnabled(
            view = view,
            compositeDisposable = disposables,
            enableTakeaway = enabled,
            onUpdateError = onUpdateError
        )
    }

    /**
     * Fetches the active business group's config for the logged-in phoneId. The loading indicator
     * shows while it runs, and failures are retried through retryOnError before the error reaches
     * doOnError. doOnSubscribe registers the subscription in disposables so detach cancels an
     * in-flight request.
     */
    private fun loadGroupConfig() {
        TakeawayApi.pullBusinessGroupConfig(
            phoneId = Store.Session.accountLoginInfo.phoneId,
            businessGroupId = Store.Session.activeBusinessGroupInfo.uid
        )
            .subscribeOnMain { view.setLoadingIndicator(true, "获取商户信息") }
            .retryOnError()
            .doOnSubscribe(Consumer { disposables.add(it) })
            .doOnSuccess(Consumer {
                // The indicator is hidden before the result is stored, so the view is no longer
                // blocked when any redraw follows.
                view.setLoadingIndicator(false)
                Store.Session.setBusinessGroupConfigInfo(it, true)
            })
            .doOnError(Consumer { view.showThrowableError(it, defaultMessage = "查询失败") })
            .subscribe()
    }

    /**
     * Follows the same flow as loadGroupConfig, but fetches the single current business by its uid
     * and saves it with setCurrentBusiness.
     */
    private fun loadBusinessInfo() {
        TakeawayApi.pullBusiness(
            phoneId = Store.Session.accountLoginInfo.phoneId,
            businessId = Store.Session.currentBusiness.uid
        )
            .subscribeOnMain { view.setLoadingIndicator(true, "获取门店配置信息") }
            .retryOnError()
            .doOnSubscribe(Consumer { disposables.add(it) })
            .doOnSuccess(Consumer {
                view.setLoadingIndicator(false)
                Store.Session.setCurrentBusiness(it, true)
            })
            .doOnError(Consumer { view.showThrowableError(it, defaultMessage = "查询失败") })
            .subscribe()
    }

    /**
     * Each subscription is moved to the main thread because its handler touches the view. Change
     * events whose new value is null are ignored, so they cause no redraw.
     */
    fun subscribeEvents() {
        disposables.add(RxBus.toObservable(BusinessInfoChangedEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { if (it.newInfo != null) view.refreshView() })

        disposables.add(RxBus.toObservable(BusinessGroupConfigChangedEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { if (it.newConfig != null) view.refreshView() })

        disposables.add(RxBus.toObservable(StoreInfoReloadEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { event ->
                when (Store.Session.accountRole) {
                    // BOSS_ALL accounts reload the whole group config. Every other role, including
                    // any role not listed, reloads only the current business.
                    Constants.AccountRole.BOSS_ALL -> loadGroupConfig()
                    else -> loadBusinessInfo()
                }
            })
    }
}
