/*
 * Loads the business menu when attached, with a loading indicator around the request, and then has
 * the view show its group list; the request's disposable is held until detach.
 */
package com.cyvonia.business.takeaway.container.dishmanage.dishsort

import com.cyvonia.business.takeaway.model.Store
import com.cyvonia.business.takeaway.network.TakeawayApi
import com.cyvonia.business.takeaway.tool.onError
import com.cyvonia.business.takeaway.tool.onSubscribe
import com.cyvonia.business.takeaway.tool.onSuccess
import com.cyvonia.business.takeaway.tool.retryOnError
import com.cyvonia.business.takeaway.tool.subscribeOnMain
import io.reactivex.disposables.CompositeDisposable

/**
 * 菜品排序
 */
class DishSortPresenterImpl(
        private val view: DishSortContract.DishSortView
) : DishSortContract.DishSortPresenter {
    private val disposables = CompositeDisposable()

    override fun attach() {
        loadMenus()
    }

    private fun loadMenus() {
        TakeawayApi.pullBusinessMenu(Store.Session.accountLoginInfo.phoneId, Store.Session.currentBusinessUid)
                .subscribeOnMain { view.setLoading(true) }
                .retryOnError()
                .onSuccess {
                    view.setLoading(false)
                    // The group list then reads Store.MenuHolder.dishGroups to decide whether to
                    // show the empty view.
                    view.showGroupList()
                }
                .onError {
                    view.showThrowableError(it, true, "获取门店菜单失败")
                }
                .onSubscribe { disposables.add(it) }
                .subscribe()
    }

    override fun detach() {
        // Disposing stops an unfinished menu request from calling back into a detached view.
        disposables.dispose()
    }
}
