/*
 * Loads and deletes dish groups for the group management screen and keeps the store's group list
 * and the view in step. attach subscribes to group-edit events and shows the stored groups.
 * refreshMenu refetches the menu and redraws from the store. deleteGroup asks the server to delete
 * one group and, only on success, removes it from the store and the list. Every subscription goes
 * into one CompositeDisposable, which detach disposes.
 */
package com.cyvonia.business.takeaway.container.dishmanage.groupmanage

import com.cyvonia.business.takeaway.container.dishmanage.groupmanage.GroupManageContract.GroupManagePresenter
import com.cyvonia.business.takeaway.container.dishmanage.groupmanage.GroupManageContract.GroupManageView
import com.cyvonia.business.takeaway.model.Store
import com.cyvonia.business.takeaway.model.event.DishGroupEditedEvent
import com.cyvonia.business.takeaway.model.info.DishGroupInfo
import com.cyvonia.business.takeaway.network.TakeawayApi
import com.cyvonia.business.takeaway.tool.RxBus
import com.cyvonia.business.takeaway.tool.execute
import com.cyvonia.business.takeaway.tool.onError
import com.cyvonia.business.takeaway.tool.onNext
import com.cyvonia.business.takeaway.tool.retryOnError
import com.cyvonia.business.takeaway.tool.subscribeOnMain
import io.reactivex.disposables.CompositeDisposable

class GroupManagePresenterImpl(val view: GroupManageView) : GroupManagePresenter {

    private val disposables = CompositeDisposable()

    override fun attach() {
        // The event subscription is set up before the first showGroups, so an edit posted from
        // then on triggers refreshGroups.
        subscribeRefreshEvent()
        view.showGroups(Store.MenuHolder.dishGroups)
    }

    private fun subscribeRefreshEvent() {
        disposables.add(
            RxBus.toObservable(DishGroupEditedEvent::class.java)
                .subscribe { view.refreshGroups() }
        )
    }

    override fun detach() {
        // Once this CompositeDisposable is disposed, any subscription added to it later is
        // disposed at once, so this presenter can't start new requests after detach.
        disposables.dispose()
    }

    override fun deleteGroup(position: Int, info: DishGroupInfo) {
        val menuUid = Store.MenuHolder.currentMenuUid
        TakeawayApi.deleteDishGroup(
            Store.Session.accountLoginInfo.phoneId,
            Store.Session.currentBusinessUid,
            menuUid,
            info.uid
        )
            .subscribeOnMain {}
            .retryOnError()
            .doOnSubscribe { disposables.add(it) }
            .onNext {
                val deleted = it.get("Deleted")
                // Only the exact string OK counts as success. Any other value shows a failure
                // toast and leaves the store untouched.
                if (deleted.getAsString() == "OK") {
                    // The store is updated before the view is told, so a rename chosen by position
                    // afterwards finds the right group.
                    Store.MenuHolder.dishGroups.removeAt(position)
                    view.onGroupDeleted(position)
                } else {
                    view.showToast("删除分组失败！")
                }
            }
            .onError { view.showThrowableError(it, message = "删除分组失败") }
            .execute()
    }

    override fun refreshMenu() {
        fetchMenu()
    }

    private fun fetchMenu() {
        TakeawayApi.pullBusinessMenu(Store.Session.accountLoginInfo.phoneId, Store.Session.currentBusinessUid)
            .subscribeOnMain {
                view.setLoading(true)
            }
            .retryOnError()
            .onNext { renderGroups(Store.MenuHolder.dishGroups) }
            .onError { view.showThrowableError(it, true, "获取门店菜单失败") }
            .doOnSubscribe { disposables.add(it) }
            .execute()
    }

    private fun renderGroups(groups: ArrayList<DishGroupInfo>) {
        // The spinner that subscribeOnMain turned on is switched off before the groups are shown.
        view.setLoading(false)
        view.showGroups(groups)
    }
}
