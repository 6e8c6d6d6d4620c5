/*
 * Loads the current business's menu when attached and loads it again whenever DishChangedEvent
 * posts settle, switching the view's loading flag and showing the dish groups. The event
 * subscription and each request's disposable share one CompositeDisposable, so detach cancels both
 * the listener and any request still running. Once disposed, the composite disposes anything added
 * to it later at once, so a presenter instance cannot be attached again after detach.
 */
package com.cyvonia.business.takeaway.container.dishmanage

import com.cyvonia.business.takeaway.model.Store
import com.cyvonia.business.takeaway.model.event.DishChangedEvent
import com.cyvonia.business.takeaway.model.info.MenuInfo
import com.cyvonia.business.takeaway.network.TakeawayApi
import com.cyvonia.business.takeaway.tool.RxBus
import com.cyvonia.business.takeaway.tool.retryOnError
import com.cyvonia.business.takeaway.tool.subscribeOnMain
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit

class DishManagePresenter(private val mView: DishManageContract.View) : DishManageContract.Presenter {

    private val tag = "DishManagePresenter"

    private val compositeDisposable = CompositeDisposable()
    private var menuInfo: MenuInfo? = null

    override fun attach() {
        observeRefreshEvents()
        loadMenu()
    }

    private fun observeRefreshEvents() {
        compositeDisposable.add(
                RxBus.toObservable(DishChangedEvent::class.java)
                        .debounce(500, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { refresh() })
    }

    /**
     * Load and bind the menu.
     */
    private fun loadMenu() {
        // The request is keyed by the logged-in phoneId and the current business uid, both read
        // from Store.Session each time it runs.
        TakeawayApi.pullBusinessMenu(Store.Session.accountLoginInfo.phoneId, Store.Session.currentBusinessUid)
                .subscribeOnMain {
                    mView.setLoading(true)
                }
                .retryOnError()
                .doOnSuccess {
                    mView.setLoading(false)
                    // The success value itself is ignored; the menu is read from
                    // Store.MenuHolder.currentMenu instead.
                    menuInfo = Store.MenuHolder.currentMenu
                    mView.showDishGroups()
                }
                .doOnError {
                    mView.showThrowableError(it, true, "获取门店菜单失败")
                }
                .doOnSubscribe { compositeDisposable.add(it) }
                .subscribe()
    }

    /**
     * Each refresh starts a new request without cancelling one already running, so two overlapping
     * loads can both reach the view.
     */
    override fun refresh() {
        loadMenu()
    }

    override fun detach() {
        compositeDisposable.dispose()
    }
}
