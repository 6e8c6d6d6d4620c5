/*
 * Shows per-day finance figures for a chosen date range and acts as the view half of a presenter
 * pair. The presenter owns the day list, and the adapter is built on that same list, so the
 * presenter fills it and calls updateView to redraw. Picking a range in the radio view logs a
 * tracking event and asks the presenter to reload. Tapping a day opens that day's order list.
 */
package com.cyvonia.business.takeaway.container.finance

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.ResourceIds
import com.cyvonia.business.takeaway.base.BaseFragment
import com.cyvonia.business.takeaway.container.finance.dayorder.DayOrderListActivity
import com.cyvonia.business.takeaway.tool.EventTracker
import com.cyvonia.business.uilib.constants.PairIndex
import com.cyvonia.business.uilib.util.ResourceUtils
import com.cyvonia.business.uilib.widget.radioview.RadioDialogView

class FinanceFragment : BaseFragment(), FinanceContract.FinanceView {

    private lateinit var rootView: View
    private var adapter: RecyclerViewFinanceAdapter? = null
    /**
     * Built only on first use, so this empty view and the error view below are each created once
     * and then swapped in as the adapter's empty view.
     */
    private val noDataViewLazy by lazy {
        createNoDataView("暂无数据")
    }
    private val networkErrorViewLazy by lazy {
        // Its retry action calls attach, which reloads whichever range is currently selected.
        createNetworkErrorView { presenter.attach() }
    }

    override fun createPresenter(): FinancePresenter = FinancePresenter(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_orderlist_days, container, false)
        setupViews()
        setupListeners()
        // Runs after both setup steps, so the adapter and listeners exist before the presenter
        // reports loading or data.
        presenter.attach()
        return rootView
    }
    private fun setupViews() {
        setUpTitleBar(rootView, "财务")
        rootView.findViewById<SwipeRefreshLayout>(ResourceIds.ViewIds.rvFodsContainer).setColorSchemeColors(ResourceUtils.getColor(R.color.brand_color_blue))
        // Pull-to-refresh is turned off, so the spinner is only driven by setLoading.
        rootView.findViewById<SwipeRefreshLayout>(ResourceIds.ViewIds.rvFodsContainer).isEnabled = false
        rootView.findViewById<RadioDialogView>(ResourceIds.ViewIds.rdvFodsRadio).setUpRadioView(presenter.getRadioItems(), PairIndex.instance.oneIndex)
        rootView.findViewById<RecyclerView>(ResourceIds.ViewIds.rvFodsList).layoutManager = LinearLayoutManager(context)
        // Shares the presenter's own list instance rather than a copy, which is why
        // notifyDataSetChanged alone is enough to show new data.
        adapter = RecyclerViewFinanceAdapter(presenter.getDays())
        adapter?.bindToRecyclerView(rootView.findViewById<RecyclerView>(ResourceIds.ViewIds.rvFodsList))
        adapter?.setEmptyView(noDataViewLazy)

    }

    private fun setupListeners() {
        rootView.findViewById<RadioDialogView>(ResourceIds.ViewIds.rdvFodsRadio).setOnRadioDialogClickListener {
            trackRangeSelected(it.title)
            presenter.selectRange(it.title)
        }
        // Must run after setupViews has assigned the adapter; earlier, the safe call would skip
        // it. The received amount is looked up by the same position, so it relies on the
        // presenter's amount list lining up with the day rows.
        adapter?.onItemClickListener = BaseQuickAdapter.OnItemClickListener { quickAdapter, _, position ->
            val item = quickAdapter.getItem(position) as FinanceDays?
            item?.let { day -> DayOrderListActivity.start(activity, day.date, day.totalIncome, presenter.getReceivedAmount(position)) }
        }
    }

    companion object {
        fun newInstance(): FinanceFragment {
            return FinanceFragment()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun setLoading(isActive: Boolean) {
        rootView.findViewById<SwipeRefreshLayout>(ResourceIds.ViewIds.rvFodsContainer).isRefreshing = isActive
    }

    override fun setNetworkErrorVisible(visible: Boolean) {
        // Only true has an effect; false leaves whichever empty view was last set in place.
        if (visible) {
            adapter?.setEmptyView(networkErrorViewLazy)
        }
    }

    override fun setEmptyState(visible: Boolean) {
        if (visible) {
            adapter?.setEmptyView(noDataViewLazy)
        }
    }

    override fun updateView() {
        adapter?.notifyDataSetChanged()
    }

    private fun trackRangeSelected(title: String) {
        // Maps a range title to its tracking label; an unknown title returns before any event is
        // sent.
        val trackerName = when (title) {
            FinancePresenter.FinanceRangeDay.FinanceDayThree.title -> "近3天"
            FinancePresenter.FinanceRangeDay.FinanceDayWeek.title -> "近7天"
            FinancePresenter.FinanceRangeDay.FinanceDayMonth.title -> "近30天"
            else -> return
        }
        EventTracker.trackDateFilter(trackerName, "财务")
    }
}
