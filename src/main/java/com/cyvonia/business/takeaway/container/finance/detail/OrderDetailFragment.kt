/*
 * Shows one order's detail. createPresenter parses the JSON argument into orderFeed. onCreateView
 * then attaches the presenter and fills in the header total and a list whose rows the presenter
 * builds from that order. initViews reads orderFeed, so it depends on createPresenter having run
 * before onCreateView.
 */
package com.cyvonia.business.takeaway.container.finance.detail

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.gson.Gson
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.base.BaseFragment
import com.cyvonia.business.takeaway.container.finance.RecyclerViewFinanceAdapter
import com.cyvonia.business.takeaway.model.info.OrderFeedBean
import com.cyvonia.business.uilib.util.formatAmount
import com.cyvonia.business.uilib.util.roundTo
import com.cyvonia.business.uilib.util.withArguments
import com.cyvonia.business.uilib.widget.CustomFontTextView

class OrderDetailFragment : BaseFragment(), OrderDetailContract.OrderView {

    private lateinit var root: View
    private lateinit var adapter: RecyclerViewFinanceAdapter
    private var orderFeed: OrderFeedBean? = null

    override fun createPresenter(): OrderDetailContract.OrderPresenter {
        val info = arguments.getString("order_info")
        // A missing or empty argument leaves orderFeed null, and the views below handle that.
        orderFeed = Gson().fromJson<OrderFeedBean>(info, OrderFeedBean::class.java)
        return OrderDetailPresenterImpl(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        root = inflater.inflate(R.layout.fragment_order_detail, container, false)
        presenter.attach()

        initViews()

        return root
    }

    private fun initViews() {
        // head view
        setUpHeadBar(root, "订单详情")

        // fee
        val tvFodDetailFee = root.findViewById<CustomFontTextView>(R.id.tvFodIncome)
        // With no order, the total falls back to 0.0 before rounding and formatting.
        tvFodDetailFee.setText((orderFeed?.totalPrice ?: 0.0).roundTo().formatAmount())

        // list view
        val rvFodDetailInfo = root.findViewById<RecyclerView>(R.id.rvFodDetailInfo)
        rvFodDetailInfo.layoutManager = LinearLayoutManager(context)
        // Rows come from the presenter, and a null order gives an empty list, so the list shows
        // nothing.
        adapter = RecyclerViewFinanceAdapter(presenter.buildItems(orderFeed))
        rvFodDetailInfo.adapter = adapter
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(orderFeedInfo: String): OrderDetailFragment {
            return withArguments(OrderDetailFragment()) {
                // Stored under the same key that createPresenter reads.
                it.putString("order_info", orderFeedInfo)
            }
        }
    }
}
