/*
 * Shows the print settings screen with two rows, printer connection state and print count.
 * onCreateView inflates the layout, fills both rows, wires throttled clicks, then attaches the
 * presenter, which calls showPrintCount or showConnectionState back when bus events arrive. Both
 * rows read the current business's printTimes and BluetoothHelper's state at the moment they are
 * drawn, rather than caching them.
 */
package com.cyvonia.business.takeaway.container.settings.print

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.ResourceIds.ViewIds
import com.cyvonia.business.takeaway.base.BaseFragment
import com.cyvonia.business.takeaway.base.BasePresenter
import com.cyvonia.business.takeaway.constants.Constants
import com.cyvonia.business.takeaway.container.settings.print.device.PrintDeviceActivity
import com.cyvonia.business.takeaway.container.settings.update.UpdateFragment
import com.cyvonia.business.takeaway.model.Store
import com.cyvonia.business.takeaway.tool.BluetoothHelper
import com.cyvonia.business.takeaway.tool.onClickThrottled
import com.cyvonia.business.uilib.util.FragmentNavigator
import com.cyvonia.business.uilib.util.ResourceUtils
import com.cyvonia.business.uilib.widget.CustomFontTextView

class PrintFragment : BaseFragment(), PrintContract.View {

    private lateinit var rootView: View

    companion object {

        fun create(): PrintFragment {
            return PrintFragment()
        }
    }

    override fun createPresenter(): BasePresenter {
        return newPresenter()
    }

    /**
     * Builds a presenter bound to this fragment as its view.
     */
    fun newPresenter() = PrintPresenter(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?)
            : View? {
        rootView = inflater.inflate(R.layout.fragment_settings_print, container, false)

        setupToolbar()
        bindClicks()

        // Attach only after rootView is assigned, because presenter callbacks find the row views
        // through rootView.
        presenter.attach()

        return rootView
    }

    private fun bindClicks() {
        // 连接打印机
        val vInFspConn = rootView.findViewById<View>(ViewIds.inFspConn)
        vInFspConn.onClickThrottled(disposables()) {
            // Opens the printer device screen in its own activity.
            PrintDeviceActivity.start(context)
        }

        val vInFspPrintCount = rootView.findViewById<View>(ViewIds.inFspPrintCount)
        vInFspPrintCount.onClickThrottled(disposables()) {
            // The current print count is passed as text so the edit screen starts with it; the
            // edit screen then replaces this fragment in contentFrame.
            val updatePrintCount = UpdateFragment.newInstance(Constants.Settings.EditType.PRINT_COUNT,
                    Store.Session.currentBusiness.printTimes.toString())
            FragmentNavigator.switchFragment(fragmentManager, this, updatePrintCount, R.id.contentFrame)
        }
    }

    private fun setupToolbar() {
        setUpHeadBar(rootView, ResourceUtils.getString(R.string.settings_print))

        showPrintCount()
    }

    override fun showPrintCount() {
        // Redrawing the count also refreshes the connection row, so one call updates both rows;
        // setupToolbar relies on this for the first draw.
        showConnectionState()

        val vInFspPrintCount = rootView.findViewById<View>(ViewIds.inFspPrintCount)
        bindItem(vInFspPrintCount, "打印张数", Store.Session.currentBusiness.printTimes.toString())
    }

    override fun showConnectionState() {
        // 连接设备
        val vInFspConn = rootView.findViewById<View>(ViewIds.inFspConn)
        // The summary chooses between the connected and not-connected text from
        // BluetoothHelper.isConnected() at call time.
        bindItem(vInFspConn!!, "打印机设备", if (BluetoothHelper.isConnected()) "已连接" else "未连接")
    }

    /**
     * Fills one row's title and summary views; the right arrow is shown unless isHasArrow is
     * false, and every caller here keeps the default of true.
     */
    private fun bindItem(view: View, title: String?, summary: String?, isHasArrow: Boolean = true) {
        val tvIsTitle: CustomFontTextView = view.findViewById(ViewIds.tvIsTitle)
        tvIsTitle.text = title

        val tvIsSummary: CustomFontTextView = view.findViewById(ViewIds.tvIsSummary)
        tvIsSummary.text = summary

        val tvIsArrowRight: CustomFontTextView = view.findViewById(ViewIds.tvIsArrowRight)
        tvIsArrowRight.visibility = if (isHasArrow == true) View.VISIBLE else View.GONE
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
