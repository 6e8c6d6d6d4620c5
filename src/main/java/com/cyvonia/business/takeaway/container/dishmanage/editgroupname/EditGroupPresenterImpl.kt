/*
 * Sends group create and rename requests to TakeawayApi. On success it updates the shared
 * MenuHolder.dishGroupInfos list, posts a DishGroupEditedEvent on RxBus and closes the view. Both
 * requests carry the session's phoneId, the current business uid and the current menu uid. Each
 * subscription is collected in disposables, so detach must be called when the view goes away to
 * drop pending results; anything added after detach is disposed at once.
 */
package com.cyvonia.business.takeaway.container.dishmanage.editgroupname

import com.cyvonia.business.takeaway.model.Store.MenuHolder
import com.cyvonia.business.takeaway.model.Store.Session
import com.cyvonia.business.takeaway.model.event.DishGroupEditedEvent
import com.cyvonia.business.takeaway.model.info.DishGroupInfo
import com.cyvonia.business.takeaway.network.TakeawayApi
import com.cyvonia.business.takeaway.tool.RxBus
import com.cyvonia.business.takeaway.tool.retryOnError
import com.cyvonia.business.takeaway.tool.subscribeOnMain
import io.reactivex.disposables.CompositeDisposable

class EditGroupPresenterImpl : EditGroupContract.EditGroupPresenter {
    private val disposables: CompositeDisposable = CompositeDisposable()
    private val mView: EditGroupContract.EditGroupView
    private val groupInfo: DishGroupInfo?


    constructor(mView: EditGroupContract.EditGroupView,
                groupInfo: DishGroupInfo?) {
        this.mView = mView
        this.groupInfo = groupInfo

    }
    override fun createGroup(groupName: String) {
        val menuId = MenuHolder.currentMenuUid
        TakeawayApi.createDishGroup(Session.accountLoginInfo.phoneId, Session.currentBusinessUid, menuId, groupName)
                .subscribeOnMain {
                    mView.setLoadingIndicator(true,"新建分组")
                }
                .retryOnError()///自动重试机制
                .doOnSubscribe{disposables.add(it)}////如果这个时候activity                  被销毁 就断掉订阅关系
                .doOnSuccess {
                    // The new group is appended and the whole list is then reordered by sequence,
                    // so it lands where its sequence puts it; a list of one needs no sort.
                    MenuHolder.dishGroupInfos.add(it)
                    val dishGroupInfos = MenuHolder.dishGroupInfos
                    if (dishGroupInfos.size > 1) {
                        dishGroupInfos.sortWith(SequenceComparator());
                    }
                    RxBus.post(DishGroupEditedEvent(it))
                    mView.closeHostActivity()

                }.doOnError { t ->
                    mView.showThrowableError(t,false,"新建分组失败")

                }.subscribe()
    }

    override fun updateGroup(groupUid: String,newText: String) {
        val menuId = MenuHolder.currentMenuUid
        TakeawayApi.updateDishGroup(Session.accountLoginInfo.phoneId, Session.currentBusinessUid,menuId, groupUid, newText)
                .subscribeOnMain {
                    mView.setLoadingIndicator(true,"保存分组")
                }
                .retryOnError()///自动重试机制
                .doOnSubscribe{disposables.add(it)}////如果这个时候activity                  被销毁 就断掉订阅关系
                .doOnSuccess {
                    // The returned group replaces the old one at the same index: renaming the
                    // group at index 2 leaves the updated group at index 2 instead of at the end.
                    // indexOf and remove rely on DishGroupInfo equality.
                    val i = MenuHolder.dishGroupInfos.indexOf(groupInfo)
                    MenuHolder.dishGroupInfos.remove(groupInfo)
                    MenuHolder.dishGroupInfos.add(i,it)
                    RxBus.post(DishGroupEditedEvent(it))
                    mView.closeHostActivity()

                }.doOnError { t ->
                    mView.showThrowableError(t,false,"保存分组失败")

                }.subscribe()
    }
    override fun attach() {

    }


    override fun detach() {
        disposables.dispose()
    }

    override fun getGroupInfo(): DishGroupInfo? = groupInfo

}
