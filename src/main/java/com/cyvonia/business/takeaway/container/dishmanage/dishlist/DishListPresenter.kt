/*
 * Loads one dish group for the current menu and keeps the view in step with it after stock-status
 * changes and dish removals. attach starts the first fetch. Every request chain has the same
 * shape: show a loading indicator, pass through retryOnError, register the subscription in
 * disposables, then on success hide the indicator and hand the returned group to showDishGroup.
 * showDishGroup is the single place that replaces dishGroup and the dishes list and redraws.
 * Session and menu identifiers are read from Store each time a request is built.
 */
package com.cyvonia.business.takeaway.container.dishmanage.dishlist

import com.cyvonia.business.takeaway.constants.Constants
import com.cyvonia.business.takeaway.model.Store
import com.cyvonia.business.takeaway.model.info.DishGroupInfo
import com.cyvonia.business.takeaway.model.info.DishInfo
import com.cyvonia.business.takeaway.network.RxApi
import com.cyvonia.business.takeaway.tool.retryOnError
import com.cyvonia.business.takeaway.tool.subscribeOnMain

class DishListPresenter(val view: DishListContract.View,
                        dishGroupUid: String) : DishListContract.Presenter {

    /**
     * Last group returned by the server. It stays null until the first successful response, and
     * onRemoveDish builds its request from it.
     */
    override var dishGroup: DishGroupInfo? = null
        private set

    /**
     * Starts from the constructor argument and is replaced only by loadDishes. Each request reads
     * the value current when it runs.
     */
    var dishGroupUid = dishGroupUid
        private set

    /**
     * Once detach disposes this set, RxJava disposes any subscription added later straight away. A
     * request started after detach is therefore cancelled as soon as it subscribes.
     */
    private val disposables = io.reactivex.disposables.CompositeDisposable()

    /**
     * The same list instance is handed to the view on every refresh. It is cleared and refilled,
     * never reassigned.
     */
    private val dishes = ArrayList<DishInfo>()

    override fun attach() {
        loadDishGroup()
    }

    private fun loadDishGroup() {
        val menuUid = Store.MenuHolder.currentMenuUid

        // The block given to subscribeOnMain raises the loading indicator. The success handler
        // lowers it again before drawing the group.
        RxApi.pullDishGroup(
                managerUid = Store.Session.accountLoginInfo.phoneId,
                businessUid = Store.Session.currentBusinessUid,
                menuUid = menuUid,
                dishGroupUid = dishGroupUid
        ).subscribeOnMain {
            view.setLoadingIndicator(true, "获取菜品组详情")
        }.retryOnError()
                .doOnSubscribe(io.reactivex.functions.Consumer<io.reactivex.disposables.Disposable> { disposables.add(it) })
                .doOnSuccess(io.reactivex.functions.Consumer<DishGroupInfo> {
                    view.setLoadingIndicator(false)
                    showDishGroup(it)
                })
                .doOnError(io.reactivex.functions.Consumer<Throwable> {
                    view.showThrowableError(it, msg = "获取菜品组详情失败")
                })
                .subscribe()
    }

    private fun showDishGroup(info: DishGroupInfo) {
        dishGroup = info
        // Clearing first means a group whose dishes are null ends up as an empty list rather than
        // keeping the previous dishes.
        dishes.clear()
        info.dishes?.let { dishes.addAll(it) }
        view.showGroupName(info.name)
        view.showDishes(dishes)
    }

    override fun detach() {
        disposables.dispose()
    }

    override fun onHitShelf(position: Int, dishInfo: DishInfo) {
        updateDishStatus(position, dishInfo, Constants.Dish.ChangeStatus.IN_STOCK)
    }

    override fun onOffShelf(position: Int, dishInfo: DishInfo) {
        updateDishStatus(position, dishInfo, Constants.Dish.ChangeStatus.OUT_OF_STOCK)
    }

    /**
     * The update is chained into a full refetch of the group, so the list redraws from server
     * state instead of patching the single dish.
     */
    private fun updateDishStatus(position: Int, info: DishInfo, status: Constants.Dish.ChangeStatus) {
        val menuUid = Store.MenuHolder.currentMenuUid

        RxApi.updateDish(
                managerUid = Store.Session.accountLoginInfo.phoneId,
                businessUid = Store.Session.currentBusinessUid,
                dishUid = info.uid,
                status = status.action
        ).flatMap( io.reactivex.functions.Function<DishInfo, io.reactivex.Single<DishGroupInfo>> {
            // menuUid was captured when the call started, but dishGroupUid is read only when the
            // update succeeds. If loadDishes switched groups in between, the refetch targets the
            // new group.
            RxApi.pullDishGroup(
                    managerUid = Store.Session.accountLoginInfo.phoneId,
                    businessUid = Store.Session.currentBusinessUid,
                    menuUid = menuUid,
                    dishGroupUid = dishGroupUid
            )
        }).subscribeOnMain {
            view.setLoadingIndicator(true, status.hint)
        }.retryOnError()
                .doOnSubscribe(io.reactivex.functions.Consumer<io.reactivex.disposables.Disposable> { disposables.add(it) })
                .doOnSuccess(io.reactivex.functions.Consumer<DishGroupInfo> {
                    view.setLoadingIndicator(false)
                    showDishGroup(it)
                })
                .doOnError(io.reactivex.functions.Consumer<Throwable> { view.showThrowableError(it, msg = "${status.hint}失败") })
                .subscribe()
    }

    /**
     * Switching groups goes through the same fetch path as attach.
     */
    override fun loadDishes(dishGroupUid: String) {
        this.dishGroupUid = dishGroupUid
        reload()
    }

    override fun onRemoveDish(item: DishInfo) {
        // The remaining uids keep their server order. For example, [a, b, c] minus b gives [a, c],
        // and every entry equal to item.uid is dropped. If no group has loaded yet, dishUids is
        // null.
        val dishUids = dishGroup?.dishes?.map { it.uid }?.filter { it != item.uid }

        val menuUid = Store.MenuHolder.currentMenuUid

        // The full remaining uid list and the current name are sent back. The response is the
        // updated group, which is drawn directly without a separate refetch.
        RxApi.updateDishGroup(
                managerUid = Store.Session.accountLoginInfo.phoneId,
                businessUid = Store.Session.currentBusinessUid,
                menuUid = menuUid,
                dishGroupUid = dishGroupUid,
                name = dishGroup?.name,
                dishUids = dishUids
        ).subscribeOnMain {
            view.setLoadingIndicator(true, "移除菜品")
        }.retryOnError()
                .doOnSubscribe(io.reactivex.functions.Consumer<io.reactivex.disposables.Disposable> { disposables.add(it) })
                .doOnSuccess(io.reactivex.functions.Consumer<DishGroupInfo> {
                    view.setLoadingIndicator(false)
                    showDishGroup(it)
                })
                .doOnError(io.reactivex.functions.Consumer<Throwable> {
                    view.showThrowableError(it, msg = "移除菜品失败")
                })
                .subscribe()
    }

    private fun reload() {
        loadDishGroup()
    }
}
