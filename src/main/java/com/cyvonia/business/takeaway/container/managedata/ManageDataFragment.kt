/*
 * Builds the data screen and fills it from a presenter. onCreateView inflates the layout, titles
 * six metric rows, and wires the date picker and pull-to-refresh. Only then does it attach the
 * presenter, whose results come back through showTurnoverAndOrders, showDeductions,
 * showPlaceholders and setLoading. A date pick becomes a pair of day offsets for loadByDateRange,
 * and a pull calls refresh. Each metric row is a container holding tvVmdtTitle and tvVmdtValue
 * views, which are looked up again on every write.
 */
package com.cyvonia.business.takeaway.container.managedata

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.ResourceIds.ViewIds
import com.cyvonia.business.takeaway.base.BaseFragment
import com.cyvonia.business.takeaway.base.BasePresenter
import com.cyvonia.business.takeaway.tool.EventTracker
import com.cyvonia.business.uilib.constants.AppConstants
import com.cyvonia.business.uilib.util.MoneyFormatter
import com.cyvonia.business.uilib.util.ResourceUtils
import com.cyvonia.business.uilib.widget.CustomFontTextView
import com.cyvonia.business.uilib.widget.radioview.RadioDialogView
import com.cyvonia.business.uilib.widget.radioview.RadioListView

class ManageDataFragment : BaseFragment(), ManageDataContract.View {

    companion object {
        fun newInstance(): ManageDataFragment {
            return ManageDataFragment()
        }
    }

    /**
     * Assigned in onCreateView; the show methods and setLoading read it, so calling them before
     * that throws UninitializedPropertyAccessException.
     */
    private lateinit var rootView: View

    /**
     * Reading presenter as ManageDataContract.Presenter in this class fails at runtime unless the presenter
     * returned here implements it.
     */
    override fun createPresenter(): BasePresenter {
        return newPresenter()
    }

    /**
     * Returns the concrete ManageDataPresenter bound to this view; createPresenter hands it on
     * typed only as BasePresenter.
     */
    fun newPresenter(): ManageDataPresenter {
        return ManageDataPresenter(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_manage_data, container, false)
        setUpHeadBar(rootView, "经营数据")

        setupView()
        setupRefresh()

        // Runs after rootView is assigned and the views are set up, so a callback made during
        // attach already finds them.
        presenter.attach()

        return rootView
    }

    private fun setupRefresh() {
        rootView.findViewById<SwipeRefreshLayout>(ViewIds.srlFmdContainer).setColorSchemeColors(ResourceUtils.getColor(R.color.brand_color_blue))
        // SwipeRefreshLayout shows its spinner on a pull by itself, and the spinner stays until
        // setLoading(false) is called.
        rootView.findViewById<SwipeRefreshLayout>(ViewIds.srlFmdContainer).setOnRefreshListener {
            presenter.refresh()
        }
    }

    private fun setupView() {
        // 日期
        val dateItems = arrayListOf<RadioListView.RadioItem>().apply {
            // Today starts selected; these titles must match the when branches below exactly, or a
            // pick falls through to the else case.
            add(RadioListView.RadioItem("今日", true))
            add(RadioListView.RadioItem("昨日", false))
            add(RadioListView.RadioItem("近7天", false))
            add(RadioListView.RadioItem("近30天", false))
        }
        rootView.findViewById<RadioDialogView>(ViewIds.rdvFmdDateList).setUpRadioView(dateItems, AppConstants.PairIndex.oneIndex)
        rootView.findViewById<RadioDialogView>(ViewIds.rdvFmdDateList).setOnRadioDialogClickListener {
            trackDateSelection(it.title)
            // Offsets are days from today: 近7天 gives -6 to 0, which is today plus six earlier
            // days, and 近30天 gives -29 to 0. 昨日 is the single day -1. Any other title falls back
            // to today's 0 to 0.
            val (startDays, endDays) = when (it.title) {
                "今日" -> 0 to 0
                "昨日" -> -1 to -1
                "近7天" -> -6 to 0
                "近30天" -> -29 to 0
                else -> 0 to 0
            }
            presenter.loadByDateRange(startDays, endDays)
        }

        // 营业额
        rootView.findViewById<View>(ViewIds.llFmdTurnover).findViewById<CustomFontTextView>(ViewIds.tvVmdtTitle).text = "营业额"
        // 积分、储值抵扣
        rootView.findViewById<View>(ViewIds.llFmdPointPrepayDeduct).findViewById<CustomFontTextView>(ViewIds.tvVmdtTitle).text = "积分/储值抵扣"
        // 其他抵扣
        rootView.findViewById<View>(ViewIds.llFmdOtherDeduct).findViewById<CustomFontTextView>(ViewIds.tvVmdtTitle).text = "优惠金额"
        // 实收
        rootView.findViewById<View>(ViewIds.llFmdRealPay).findViewById<CustomFontTextView>(ViewIds.tvVmdtTitle).text = "实收金额"
        // 下单量
        rootView.findViewById<View>(ViewIds.llFmdTotalOrderCount).findViewById<CustomFontTextView>(ViewIds.tvVmdtTitle).text = "下单量"
        // 成交量
        rootView.findViewById<View>(ViewIds.llFmdSucOrderCount).findViewById<CustomFontTextView>(ViewIds.tvVmdtTitle).text = "成交单量"
    }

    private fun trackDateSelection(title: String) {
        // Known titles pass through unchanged and anything else becomes 今日, so the tracker only
        // ever receives one of the four options.
        val selection = when (title) {
            "今日" -> "今日"
            "昨日" -> "昨日"
            "近7天" -> "近7天"
            "近30天" -> "近30天"
            else -> "今日"
        }
        EventTracker.trackDateFilter(selection, "经营数据")
    }

    override fun showTurnoverAndOrders(turnover: Double, realPay: Double, totalOrders: Int, successOrders: Int) {
        // Money values go through MoneyFormatter, while the two order counts are shown as plain
        // integers.
        rootView.findViewById<View>(ViewIds.llFmdTurnover).findViewById<CustomFontTextView>(ViewIds.tvVmdtValue).text = MoneyFormatter.formatCurrency(turnover)
        rootView.findViewById<View>(ViewIds.llFmdRealPay).findViewById<CustomFontTextView>(ViewIds.tvVmdtValue).text = MoneyFormatter.formatCurrency(realPay)

        rootView.findViewById<View>(ViewIds.llFmdTotalOrderCount).findViewById<CustomFontTextView>(ViewIds.tvVmdtValue).text = totalOrders.toString()
        rootView.findViewById<View>(ViewIds.llFmdSucOrderCount).findViewById<CustomFontTextView>(ViewIds.tvVmdtValue).text = successOrders.toString()
    }

    /**
     * Parameters come in the order other deduction first; the 优惠金额 row is llFmdOtherDeduct, as
     * titled in setupView.
     */
    override fun showDeductions(otherDeduct: Double, pointPrepayDeduct: Double) {
        rootView.findViewById<View>(ViewIds.llFmdPointPrepayDeduct).findViewById<CustomFontTextView>(ViewIds.tvVmdtValue).text = MoneyFormatter.formatCurrency(pointPrepayDeduct)
        rootView.findViewById<View>(ViewIds.llFmdOtherDeduct).findViewById<CustomFontTextView>(ViewIds.tvVmdtValue).text = MoneyFormatter.formatCurrency(otherDeduct)
    }

    /**
     * Puts a dash in every value view that the two show methods write, covering all six rows.
     */
    override fun showPlaceholders() {
        rootView.findViewById<View>(ViewIds.llFmdTurnover).findViewById<CustomFontTextView>(ViewIds.tvVmdtValue).text = "-"
        rootView.findViewById<View>(ViewIds.llFmdRealPay).findViewById<CustomFontTextView>(ViewIds.tvVmdtValue).text = "-"

        rootView.findViewById<View>(ViewIds.llFmdTotalOrderCount).findViewById<CustomFontTextView>(ViewIds.tvVmdtValue).text = "-"
        rootView.findViewById<View>(ViewIds.llFmdSucOrderCount).findViewById<CustomFontTextView>(ViewIds.tvVmdtValue).text = "-"

        rootView.findViewById<View>(ViewIds.llFmdPointPrepayDeduct).findViewById<CustomFontTextView>(ViewIds.tvVmdtValue).text = "-"
        rootView.findViewById<View>(ViewIds.llFmdOtherDeduct).findViewById<CustomFontTextView>(ViewIds.tvVmdtValue).text = "-"
    }

    override fun setLoading(active: Boolean) {
        // The pull-to-refresh spinner is this view's only loading indicator, so loading after a
        // date change shows here too.
        rootView.findViewById<SwipeRefreshLayout>(ViewIds.srlFmdContainer).isRefreshing = active
    }
}
