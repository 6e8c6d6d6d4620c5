/*
 * Loads business figures for a date span given as day offsets from today. It fires two independent
 * requests, one for turnover and order counts and one for deductions, and each sends its results
 * to the view on its own. The last offsets are kept so attach and refresh reload the same span;
 * before any call both are 0, which means today only. Each request's subscription goes into one
 * container, and detach clears it, cancelling requests still running.
 */
package com.cyvonia.business.takeaway.container.managedata

import com.cyvonia.business.takeaway.constants.Constants
import com.cyvonia.business.takeaway.network.TakeawayApi
import com.cyvonia.business.takeaway.tool.retryOnError
import com.cyvonia.business.takeaway.tool.subscribeOnMain
import com.cyvonia.business.uilib.util.formatDate
import io.reactivex.disposables.CompositeDisposable
import java.util.Calendar

class ManageDataPresenter(private val mView: ManageDataContract.View) : ManageDataContract.Presenter {
    private var lastStartOffset = 0
    private var lastEndOffset = 0
    private val disposables = CompositeDisposable()

    override fun attach() {
        loadByDateRange(lastStartOffset, lastEndOffset)
    }

    /**
     * Both dates are computed from the current calendar day and formatted as year-month-day; for
     * example, offsets -6 and 0 give the seven days ending today.
     */
    override fun loadByDateRange(startOffset: Int, endOffset: Int) {
        lastStartOffset = startOffset
        lastEndOffset = endOffset
        val endCal = Calendar.getInstance()
        endCal.add(Calendar.DATE, endOffset)
        val endDate = formatDate(endCal.time, "yyyy-MM-dd")

        val startCal = Calendar.getInstance()
        startCal.add(Calendar.DATE, startOffset)
        val startDate = formatDate(startCal.time, "yyyy-MM-dd")


        mView.showPlaceholders()

        //加载营业额和订单量数据
        loadOrderStats(startDate, endDate)
        //加载优惠抵扣数据
        loadOrderSales(startDate, endDate)
    }

    /**
     * 加载营业额和订单量数据
     */
    private fun loadOrderStats(startDate: String, endDate: String) {
        TakeawayApi.pullOrderStats(startDate, endDate, Constants.API.IntervalType.DAY)
                .subscribeOnMain { mView.setLoading(true) }
                .retryOnError()
                .doOnSubscribe { disposables.add(it) }
                .doOnSuccess {
                    // Each request clears the loading state on its own success, so loading can end
                    // while the other request is still running.
                    mView.setLoading(false)
                    val sumReceivableAmount = it.sumReceivableAmount
                    val sumReceivedAmount = it.sumReceivedAmount
                    // totalCount is summed across its entries, so per-day counts 3 and 5 give 8
                    // orders.
                    val totalOrders = it.totalCount.sum()
                    val successOrders = it.totalDealCount
                    mView.showTurnoverAndOrders(sumReceivableAmount,sumReceivedAmount,totalOrders,successOrders)

                }
                .doOnError {
                    mView.showThrowableError(it, errorHint = "获取经营数据失败")
                }
                .subscribe()
    }

    private fun loadOrderSales(startDate: String, endDate: String) {
        TakeawayApi.pullOrderSales(startDate, endDate)
                .subscribeOnMain { mView.setLoading(true) }
                .retryOnError()
                .doOnSubscribe { disposables.add(it) }
                .doOnSuccess {
                    mView.setLoading(false)
                    val huipayAmt = it.deductHuipayAmount
                    // Points and prepay deductions are shown as one combined figure; for example,
                    // 10 plus 5 gives 15.
                    val prepayOrPointAmt = it.deductPointsAmount + it.deductPrepayAmount
                    mView.showDeductions(huipayAmt, prepayOrPointAmt)
                }
                .doOnError {
                    mView.showThrowableError(it, errorHint = "获取经营数据失败")
                }
                .subscribe()

    }

    override fun refresh() {
        loadByDateRange(lastStartOffset, lastEndOffset)
    }

    override fun detach() {
        disposables.clear()
    }
}
