/*
 * Shows one day's orders in a paged list below four summary figures, driven by a presenter built
 * from the fragment's arguments. View events go to the presenter: pull down and scrolling to the
 * end both call loadData with a RefreshType, and a tapped row asks findOrder for the order to
 * open. The presenter answers through showSummary, showOrders and setLoading. Those three write
 * into rootView and adapter, so both must be set before attach runs.
 */
package com.cyvonia.business.takeaway.container.finance.dayorder

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.loadmore.LoadMoreView
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.base.BaseFragment
import com.cyvonia.business.takeaway.constants.Constants
import com.cyvonia.business.takeaway.container.finance.OrdersInOneDay
import com.cyvonia.business.takeaway.container.finance.RecyclerViewFinanceAdapter
import com.cyvonia.business.takeaway.container.finance.detail.OrderDetailActivity
import com.cyvonia.business.uilib.util.ResourceUtils
import com.cyvonia.business.uilib.util.withArguments
import com.cyvonia.business.uilib.widget.CustomFontTextView

/**
 * A day's delivered and closed orders under that day's sales summary. Pull down reloads the first
 * page, scrolling to the end loads the next one; a row opens the order's detail.
 */
class DayOrderListFragment : BaseFragment(), DayOrderContract.DayOrderView {

    /**
     * Set in onCreateView and read by every view callback. Because it is lateinit, a callback that
     * arrives before onCreateView throws.
     */
    private lateinit var rootView: View
    private lateinit var adapter: RecyclerViewFinanceAdapter

    /**
     * Missing arguments become empty strings, so a fragment created without newInstance still gets
     * a presenter. The arguments are passed in the order date, total income, sum sale.
     */
    override fun createPresenter(): DayOrderContract.DayOrderPresenter {
        return DayOrderListPresenter(this, arguments?.getString(BUNDLE_DATE_KEY) ?: "",
                arguments?.getString(TOTAL_INCOME) ?: "", arguments?.getString(SUM_SALE) ?: "")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_orderlist_day, container, false)
        setUpHeadBar(rootView, presenter.getDate())

        // 营业额
        rootView.findViewById<View>(R.id.llFoldTotalIncome).findViewById<CustomFontTextView>(R.id.tvVmdtTitle).text = "营业额"
        // 实收
        rootView.findViewById<View>(R.id.llFoldSumSale).findViewById<CustomFontTextView>(R.id.tvVmdtTitle).text = "实收金额"
        // 积分、储值抵扣
        rootView.findViewById<View>(R.id.llFoldPointPrepayDeduct).findViewById<CustomFontTextView>(R.id.tvVmdtTitle).text = "积分/储值抵扣"
        // 其他抵扣
        rootView.findViewById<View>(R.id.llFoldOtherDeduct).findViewById<CustomFontTextView>(R.id.tvVmdtTitle).text = "优惠金额"

        val srlFoldContainer = rootView.findViewById<SwipeRefreshLayout>(R.id.srlFoldContainer)
        srlFoldContainer.setColorSchemeColors(ResourceUtils.getColor(R.color.brand_color_blue))
        // A pull down always asks for a fresh first page, and showOrders then replaces the rows.
        srlFoldContainer.setOnRefreshListener { presenter.loadData(Constants.RefreshType.PULL_DOWN) }

        val rvFoldList = rootView.findViewById<RecyclerView>(R.id.rvFoldList)
        rvFoldList.layoutManager = LinearLayoutManager(context)
        // Starts empty; rows only arrive through showOrders.
        adapter = RecyclerViewFinanceAdapter(mutableListOf())
        adapter.apply {
            bindToRecyclerView(rvFoldList)
            // Shown while the adapter holds no rows, for example on a day with no orders.
            setEmptyView(createNoDataView("暂无订单"))
            // The load-more states come from the app's own layout. The three view ids returned
            // below must exist inside quick_view_load_more.
            setLoadMoreView(object : LoadMoreView() {
                override fun getLayoutId(): Int = R.layout.quick_view_load_more

                override fun getLoadingViewId(): Int = R.id.load_more_loading_view

                override fun getLoadFailViewId(): Int = R.id.load_more_load_fail_view

                override fun getLoadEndViewId(): Int = R.id.load_more_load_end_view
            })
            // Tying load more to rvFoldList lets the adapter fire it when that list scrolls to its
            // end. Each trigger asks the presenter for the next page.
            setOnLoadMoreListener({ presenter.loadData(Constants.RefreshType.PULL_UP) }, rvFoldList)
            // The row's position in the list is the order's index among the loaded orders.
            onItemClickListener = BaseQuickAdapter.OnItemClickListener { quickAdapter, view, position ->
                val item = quickAdapter.getItem(position) as OrdersInOneDay? ?: return@OnItemClickListener
                // When findOrder returns null, or the row is not an OrdersInOneDay, the tap does
                // nothing. Both the order id and the position are passed so the presenter can look
                // the order up.
                presenter.findOrder(item.orderId, position)?.let { OrderDetailActivity.start(view.context, it) }
            }
        }

        // Called last so that rootView and adapter are set before the presenter can call
        // showSummary, showOrders or setLoading, all of which read them.
        presenter.attach()

        return rootView
    }

    override fun showSummary(totalIncome: String, sumSale: String, deductPoints: String, deductHuipay: String) {
        rootView.findViewById<View>(R.id.llFoldTotalIncome).findViewById<CustomFontTextView>(R.id.tvVmdtValue).text = totalIncome
        rootView.findViewById<View>(R.id.llFoldSumSale).findViewById<CustomFontTextView>(R.id.tvVmdtValue).text = sumSale
        rootView.findViewById<View>(R.id.llFoldPointPrepayDeduct).findViewById<CustomFontTextView>(R.id.tvVmdtValue).text = deductPoints
        // Fills the same four rows whose titles onCreateView set, in the same order.
        rootView.findViewById<View>(R.id.llFoldOtherDeduct).findViewById<CustomFontTextView>(R.id.tvVmdtValue).text = deductHuipay
    }

    /**
     * A first page or a pull down replaces the rows, a further page is appended. Paging ends once
     * the list holds the server's total.
     */
    override fun showOrders(type: Constants.RefreshType, orders: List<OrdersInOneDay>, total: Int) {
        when (type) {
            // Only PULL_UP appends. PULL_DOWN, and any other type, replaces the whole list with a
            // new copy typed as MultiItemEntity.
            Constants.RefreshType.PULL_UP -> adapter.addData(orders)
            else -> adapter.setNewData(ArrayList<MultiItemEntity>(orders))
        }
        // Example: with a total of 25 and pages of 10, the third page brings the size to 25, and
        // 25 >= 25 calls loadMoreEnd so no further loads fire. With a total of 0 and no orders, 0
        // >= 0 ends paging at once and the empty view shows.
        if (adapter.data.size >= total) adapter.loadMoreEnd() else adapter.loadMoreComplete()
    }

    override fun setLoading(loading: Boolean) {
        // Looks the refresh layout up on each call instead of keeping it in a field.
        rootView.findViewById<SwipeRefreshLayout>(R.id.srlFoldContainer).isRefreshing = loading
    }

    companion object {
        /**
         * These keys are shared by newInstance and createPresenter. Changing one side alone makes
         * that argument read back as an empty string.
         */
        private const val BUNDLE_DATE_KEY = "date"
        private const val TOTAL_INCOME = "total_income"
        private const val SUM_SALE = "sum_sale"

        fun newInstance(date: String, totalIncome: String, sumSale: String): DayOrderListFragment {
            return withArguments(DayOrderListFragment()) {
                it.putString(BUNDLE_DATE_KEY, date)
                it.putString(TOTAL_INCOME, totalIncome)
                it.putString(SUM_SALE, sumSale)
            }
        }
    }
}
