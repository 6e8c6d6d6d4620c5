/*
 * Loads one dish group from the server, shows its dishes, and saves their order once sort changes
 * settle. attach starts listening for DishSortChangedEvent before loading, and each request's
 * disposable joins one CompositeDisposable that detach disposes. The dishes list handed to the
 * view is the same list later read for saving, and loadedGroup holds the last server copy, which
 * gates saving and redraws the old order when a save fails.
 */
package com.cyvonia.business.takeaway.container.dishmanage.dishsort

import com.cyvonia.business.takeaway.model.Store
import com.cyvonia.business.takeaway.model.event.DishSortChangedEvent
import com.cyvonia.business.takeaway.model.info.DishGroupInfo
import com.cyvonia.business.takeaway.model.info.DishInfo
import com.cyvonia.business.takeaway.network.TakeawayApi
import com.cyvonia.business.takeaway.tool.RxBus
import com.cyvonia.business.takeaway.tool.onError
import com.cyvonia.business.takeaway.tool.onSubscribe
import com.cyvonia.business.takeaway.tool.onSuccess
import com.cyvonia.business.takeaway.tool.retryOnError
import com.cyvonia.business.takeaway.tool.subscribeOnMain
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit

/**
 * 菜品排序 菜品列表
 */
class DishListSortablePresenterImpl(
        val view: DishListSortableContract.DishListSortableView,
        private var dishGroupInfo: DishGroupInfo
) : DishListSortableContract.DishListSortablePresenter {
    private val tag = "DishListSortablePresenter"
    private val disposables = CompositeDisposable()
    /**
     * Shared with the view through setDishes; saveSort reads its uid order at the moment the
     * debounce fires.
     */
    private val dishes = mutableListOf<DishInfo>()
    /**
     * Set on the first successful save and never cleared, so isSaved reports whether any save has
     * succeeded for this presenter.
     */
    private var saved = false

    override fun attach() {
        observeDishChanges()
        // Shows the passed group's name at once; showDishGroup replaces it with the loaded name.
        view.setGroupName(dishGroupInfo.name)
        loadDishGroup()
    }

    override fun detach() {
        // A disposed CompositeDisposable disposes anything added afterwards at once, so this
        // presenter cannot be reused after detach.
        disposables.dispose()
    }

    override fun setDishGroup(dishGroupInfo: DishGroupInfo) {
        this.dishGroupInfo = dishGroupInfo
        reload()
    }

    override fun isSaved() = saved

    fun reload() {
        loadDishGroup()
    }

    // Saves the current order one second after the last sort change
    private fun observeDishChanges() {
        disposables.add(RxBus.toObservable(DishSortChangedEvent::class.java)
                .debounce(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    saveSort(dishes.map { it.uid })
                }
        )
    }

    private fun loadDishGroup() {
        val menuUid = Store.MenuHolder.currentMenuUid
        val dishGroupUid = dishGroupInfo.uid

        TakeawayApi.pullDishGroup(Store.Session.accountLoginInfo.phoneId, Store.Session.currentBusinessUid, menuUid, dishGroupUid)
                .subscribeOnMain { view.setLoadingIndicator(true, "获取菜品组详情") }
                .retryOnError()
                .onSubscribe { disposables.add(it) }
                .onSuccess {
                    view.setLoadingIndicator(false)
                    showDishGroup(it)
                }
                .onError {
                    view.showThrowableError(it, message = "获取菜品组详情失败")
                }
                .subscribe()
    }

    /**
     * Null until the first load succeeds; while it is null, saveSort sends nothing.
     */
    private var loadedGroup: DishGroupInfo? = null

    private fun showDishGroup(dishGroup: DishGroupInfo) {
        loadedGroup = dishGroup

        // Cleared and refilled in place rather than replaced, keeping the list object the view
        // already holds; a null dishes field leaves it empty.
        dishes.clear()
        dishGroup.dishes?.forEach { info ->
            dishes.add(info)
        }

        view.setGroupName(dishGroup.name)
        view.setDishes(dishes)
    }

    private fun saveSort(uids: List<String>) {
        val menuUid = Store.MenuHolder.currentMenuUid
        val loadedGroup = this.loadedGroup
        if (loadedGroup != null) {
            TakeawayApi.updateDishGroup(Store.Session.accountLoginInfo.phoneId, Store.Session.currentBusinessUid, menuUid, dishGroupInfo.uid, dishGroupInfo.name, uids)
                    .subscribeOnMain { view.setLoadingIndicator(true, "菜品排序") }
                    .retryOnError()
                    .onSubscribe { disposables.add(it) }
                    .onSuccess {
                        saved = true
                        view.setLoadingIndicator(false)
                    }
                    .onError {
                        // Refilling from the last loaded group makes the view drop the unsaved
                        // order.
                        showDishGroup(loadedGroup)
                        view.showThrowableError(it, message = "菜品排序失败")
                    }
                    .subscribe()
        }
    }
}
