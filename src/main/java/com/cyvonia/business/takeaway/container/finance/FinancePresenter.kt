/*
 * Loads order statistics for a date range and turns them into rows for the finance view.
 * selectRange resolves a title to a range and requests stats from the range start up to today. On
 * success it rebuilds the items list that getDays exposes and tells the view to redraw. attach
 * reloads the current range, each request's subscription is added to disposables, and detach
 * disposes them all.
 */
package com.cyvonia.business.takeaway.container.finance

import com.cyvonia.business.takeaway.constants.Constants
import com.cyvonia.business.takeaway.network.TakeawayApi
import com.cyvonia.business.takeaway.tool.retryOnError
import com.cyvonia.business.takeaway.tool.subscribeOnMain
import com.cyvonia.business.uilib.util.formatDate
import com.cyvonia.business.uilib.util.roundTo
import com.cyvonia.business.uilib.util.yuan
import com.cyvonia.business.uilib.widget.radioview.RadioListView
import io.reactivex.disposables.CompositeDisposable
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

class FinancePresenter constructor(mView: FinanceContract.FinanceView): FinanceContract.FinancePresenter {
    override fun getDays(): List<FinanceDays> = items
    /**
     * Raw received amounts from the last successful response, kept so a row position can be mapped
     * back to its amount.
     */
    private var receivedAmounts: List<Double>? = null

    override fun attach() {
        selectRange(selectedRange.title)
    }

    override fun detach() {
        disposables.dispose()
    }

    private val view: FinanceContract.FinanceView = mView
    private val items = arrayListOf<FinanceDays>()
    /**
     * Starts as the seven-day range, so the first attach loads that range.
     */
    private var selectedRange: FinanceRangeDay = FinanceRangeDay.FinanceDayWeek
    private val disposables = CompositeDisposable()
    override fun selectRange(title: String) {
        val todayText = Date().formatDate("yyyy-MM-dd")
        val calendar = Calendar.getInstance()
        // An unrecognised title returns here, before any request, leaving the selected range as it
        // was.
        selectedRange = when (title) {
            FinanceRangeDay.FinanceDayThree.title -> FinanceRangeDay.FinanceDayThree
            FinanceRangeDay.FinanceDayWeek.title -> FinanceRangeDay.FinanceDayWeek
            FinanceRangeDay.FinanceDayMonth.title -> FinanceRangeDay.FinanceDayMonth
            else -> return
        }
        // Moves the calendar to the range start; for the week range, -6 gives seven days counting
        // today.
        calendar.add(Calendar.DATE, selectedRange.rangeDays)
        val previousDay = calendar.time
        val previousDayText = previousDay.formatDate("yyyy-MM-dd")
        TakeawayApi.pullOrderStats(previousDayText, todayText, Constants.API.IntervalType.DAY)
                .subscribeOnMain { view.setLoading(true) }
                .retryOnError()
                .doOnSubscribe { disposables.add(it) }
                .doOnSuccess {
                    view.setLoading(false)
                    items.clear()
                    // step back one day so the first step of the loop lands on the range start
                    calendar.add(Calendar.DATE, -1)
                    val amounts = it.receivedAmount
                    receivedAmounts = it.receivedAmount

                    // Each pass adds a day before building the row, so row i is the range start
                    // plus i days. For example, with the 30-day range and 30 counts, the rows run
                    // from 29 days ago up to today. Amounts are read at the same index as counts.
                    for ((i,count) in it.totalCount.withIndex()) {
                        calendar.add(Calendar.DATE, 1)
                        items.add(FinanceDays(calendar.time.formatDate("yyyy-MM-dd"), count.toString(), amounts[i].roundTo().yuan()))
                    }

                    view.setEmptyState(true)
                    view.updateView()
                }
                .doOnError {
                    items.clear()
                    view.showThrowableError(it, true, "获取财务数据失败")
                    view.updateView()
                }
                .subscribe()
    }

    override fun getRadioItems(): ArrayList<RadioListView.RadioItem> {
        val radioItems = ArrayList<RadioListView.RadioItem>()
        radioItems.add(RadioListView.RadioItem(FinanceRangeDay.FinanceDayThree.title, false))
        radioItems.add(RadioListView.RadioItem(FinanceRangeDay.FinanceDayWeek.title, false))
        radioItems.add(RadioListView.RadioItem(FinanceRangeDay.FinanceDayMonth.title, false))
        // Marks only the item matching the current range as checked, so the dialog opens on the
        // active selection.
        radioItems.filter { it.title == selectedRange.title }.forEach { it.isCheck = true }
        return radioItems
    }

    override fun getReceivedAmount(position: Int): String =
            receivedAmounts?.get(position).toString()

    /**
     * rangeDays is a negative day offset from today; the range length is its magnitude plus one,
     * so -2 gives three days.
     */
    enum class FinanceRangeDay(val title: String, val rangeDays: Int) {
        FinanceDayThree("近3天", -2),
        FinanceDayWeek("近7天", -6),
        FinanceDayMonth("近30天", -29)

    }
}
