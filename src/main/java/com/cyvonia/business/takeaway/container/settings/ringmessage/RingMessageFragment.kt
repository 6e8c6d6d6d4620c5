/*
 * Shows five alert-sound rows: new order, overdue order, delivery exception, printer disconnect
 * and network disconnect. Each row's summary comes from the current session's voice configs,
 * passed through RingMessageActivity.voiceLabels. onCreateView inflates the layout, fills the rows
 * and wires their clicks, then attaches the presenter so later business-info changes redraw the
 * summaries. Tapping a row opens RadioActivity with that row's type code and its current summary
 * text.
 */
package com.cyvonia.business.takeaway.container.settings.ringmessage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.base.BaseFragment
import com.cyvonia.business.takeaway.container.settings.radio.RadioActivity
import com.cyvonia.business.takeaway.model.Store
import com.cyvonia.business.takeaway.tool.onClickThrottled
import com.cyvonia.business.uilib.util.ResourceUtils
import com.cyvonia.business.uilib.widget.CustomFontTextView

/**
 * 铃声消息 — 设置子页
 */
class RingMessageFragment : BaseFragment(), RingMessageContract.View {

    private lateinit var root: View
    /**
     * Passes the fragment itself as the view, so the presenter can call updateSummaries.
     */
    override fun createPresenter(): RingMessagePresenter = RingMessagePresenter(this)


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // root must be assigned first, because setupToolbar and bindItemViews both look up rows
        // under it.
        root = inflater.inflate(R.layout.fragment_settings_ring, container, false)
        setupToolbar()
        bindItemViews()
        // Attached only after the rows exist, since an incoming event calls updateSummaries, which
        // reads root.
        presenter.attach()
        return root
    }

    private fun bindItemViews() {
        // Type codes 10 to 14 identify each row to RadioActivity, and each code is paired with the
        // same row id used in updateSummaries.
        setupItemClick(root.findViewById(R.id.inFsrNew), 10)
        setupItemClick(root.findViewById(R.id.inFsrOverdue), 11)
        setupItemClick(root.findViewById(R.id.inFsrDeliveryException), 12)
        setupItemClick(root.findViewById(R.id.inFsrPrinter), 13)
        setupItemClick(root.findViewById(R.id.inFsrNetworkException), 14)
    }

    private fun setupToolbar() {
        setUpHeadBar(root, ResourceUtils.getString(R.string.settings_ring))
        updateSummaries()
    }

    override fun updateSummaries() {
        // Reads the session on every call, so a refresh triggered by the presenter shows the
        // latest values.
        val info = Store.Session.currentBusiness
        bindItem(root.findViewById(R.id.inFsrNew), "新订单",
            RingMessageActivity.voiceLabels[info.voiceConfigs.newOrder] ?: "")
        bindItem(root.findViewById(R.id.inFsrOverdue), "订单过期提醒",
            RingMessageActivity.voiceLabels[info.voiceConfigs.overdueOrder] ?: "")
        bindItem(root.findViewById(R.id.inFsrDeliveryException), "配送异常",
            RingMessageActivity.voiceLabels[info.voiceConfigs.deliverException] ?: "")
        bindItem(root.findViewById(R.id.inFsrPrinter), "打印机断开",
            RingMessageActivity.voiceLabels[info.voiceConfigs.printerDisconnect] ?: "")
        bindItem(root.findViewById(R.id.inFsrNetworkException), "网络连接断开",
            RingMessageActivity.voiceLabels[info.voiceConfigs.networkDisconnect] ?: "")
    }

    private fun setupItemClick(itemView: View, type: Int) {
        // The click handler is throttled, and its subscription is kept in the fragment's
        // disposables.
        itemView.onClickThrottled(disposables) {
            val summary = itemView.findViewById<CustomFontTextView>(R.id.tvIsSummary)
            // The summary is read at click time, so RadioActivity receives the label set by the
            // latest updateSummaries.
            RadioActivity.start(context, type, summary.text.toString())
        }
    }

    /**
     * showArrow defaults to true, and all five rows use that default.
     */
    private fun bindItem(view: View, title: String, summary: String, showArrow: Boolean = true) {
        view.findViewById<CustomFontTextView>(R.id.tvIsTitle).text = title
        view.findViewById<CustomFontTextView>(R.id.tvIsSummary).text = summary
        view.findViewById<CustomFontTextView>(R.id.tvIsArrowRight)
            .visibility = if (showArrow) View.VISIBLE else View.GONE
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(): RingMessageFragment = RingMessageFragment()
    }
}
