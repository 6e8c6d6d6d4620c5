/*
 * Fills the business-management view from session state in Store.Session and from the order-stats
 * API. attach subscribes to RxBus change events first, then binds store info and takeaway status
 * and loads the stats. Change events rerun those same bind and load steps. All subscriptions go
 * into one CompositeDisposable, which detach disposes.
 */
package com.cyvonia.business.takeaway.container.businessmanage

import com.cyvonia.business.takeaway.constants.Constants
import com.cyvonia.business.takeaway.model.Store
import com.cyvonia.business.takeaway.model.event.BusinessGroupConfigChangedEvent
import com.cyvonia.business.takeaway.model.event.BusinessInfoChangedEvent
import com.cyvonia.business.takeaway.network.TakeawayApi
import com.cyvonia.business.takeaway.tool.RxBus
import com.cyvonia.business.takeaway.tool.retryOnError
import com.cyvonia.business.takeaway.tool.subscribeOnMain
import com.cyvonia.business.uilib.util.LogUtils
import com.cyvonia.business.uilib.util.formatDate
import io.reactivex.disposables.CompositeDisposable
import java.util.Calendar
import java.util.Date

class BusinessManagePresenter(private val mView: BusinessManageContract.View) : BusinessManageContract.Presenter {
    /**
     * Holds the RxBus subscriptions and every in-flight stats request, so detach can cancel all of
     * them.
     */
    private val disposables = CompositeDisposable()

    override fun attach() {
        //变更监听
        observeChanges()

        bindBusinessInfo()

        bindTakeawayStatus()

        loadStats()
    }

    /**
     * Both handlers follow one rule: a non-null new value rebinds the takeaway status. A changed
     * uid, including null to non-null, also rebinds store info and reloads stats. If old and new
     * are both null, the uids compare equal and nothing happens.
     */
    private fun observeChanges() {
        //门店设置变更监听
        disposables.add(RxBus.toObservable(BusinessInfoChangedEvent::class.java).subscribe({
            LogUtils.debug("BusinessManagePresenter", "BusinessInfoChangedEvent", it)
            if (it.newInfo != null) {
                bindTakeawayStatus()
            }

            //只有账号真正发生变更时才处理
            if (it.newInfo?.uid != it.oldInfo?.uid) {
                bindBusinessInfo()
                loadStats()
            }
        }))

        //总店设置变更监听
        disposables.add(RxBus.toObservable(BusinessGroupConfigChangedEvent::class.java).subscribe({
            LogUtils.debug("BusinessManagePresenter", "BusinessGroupConfigChangedEvent", it)
            if (it.newConfig != null) {
                bindTakeawayStatus()
            }

            //只有账号真正发生变更时才处理
            if (it.newConfig?.uid != it.oldConfig?.uid) {
                bindBusinessInfo()
                loadStats()
            }
        }))
    }

    private fun bindTakeawayStatus() {
        // The all-stores boss role reads the flag from the group config; every other role reads it
        // from the currently selected store.
        val enableTakeAway = when (Store.Session.accountRole) {
            Constants.AccountRole.BOSS_ALL -> Store.Session.businessGroupConfigInfo.enableTakeaway
            else -> Store.Session.currentBusiness.enableTakeaway
        }
        mView.showTakeawayStatus(if (enableTakeAway) "营业中" else "关闭")
    }

    private fun bindBusinessInfo() {
        val role = Store.Session.accountRole
        // Boss-all accounts see the group's name and picture, plus a hint to switch stores under
        // settings; other roles see the current store's name and picture with an empty hint.
        mView.showBusinessInfo(
                when (role) {
                    Constants.AccountRole.BOSS_ALL -> Store.Session.activeBusinessGroupInfo.name
                    else -> Store.Session.currentBusinessName
                },
                when (role) {
                    Constants.AccountRole.BOSS_ALL -> "可在“设置”下切换门店"
                    else -> ""
                },
                when (role) {
                    Constants.AccountRole.BOSS_ALL -> Store.Session.activeBusinessGroupInfo.pic
                    else -> Store.Session.currentBusiness.picUrl
                })
    }

    private fun loadStats() {
        val todayDay = formatDate(Date(), "yyyy-MM-dd")
        val calendar = Calendar.getInstance()
        // Calendar arithmetic steps back one day correctly across month and year boundaries.
        calendar.add(Calendar.DATE, -1)
        val yesterdayDay = formatDate(calendar.time, "yyyy-MM-dd")

        // Requests daily totals from yesterday through today. The subscription is added to
        // disposables, so detach cancels a request that is still in flight.
        TakeawayApi.pullOrderStats(yesterdayDay, todayDay, Constants.API.IntervalType.DAY)
                .subscribeOnMain { mView.setLoading(true) }
                .retryOnError()
                .doOnSubscribe { disposables.add(it) }
                .doOnSuccess {
                    mView.setLoading(false)

                    // Index 1 of each array is read as today and index 0 as yesterday, matching
                    // the start-to-end order of the requested range.
                    mView.showTodayStats(
                            amount = it.receivableAmount[1].toDouble(),
                            count = it.dealCount[1].toInt())
                    mView.showLastDayStats(
                            amount = it.receivableAmount[0].toDouble(),
                            count = it.dealCount[0].toInt())
                }
                .doOnError {
                    mView.showThrowableError(error = it, defaultThrowableMessage = "获取经营数据失败")
                }
                .subscribe()
    }

    override fun detach() {
        // A disposed CompositeDisposable disposes anything added afterwards, so a stats request
        // started after detach is cancelled at once.
        disposables.dispose()
    }

    override fun refreshStats() {
        loadStats()
    }
}
