/*
 * Shows the printer settings screen in one of two modes, chosen by
 * Store.PhoneDetector.usesBluetoothPrinter. In Bluetooth mode a recycler lists found devices,
 * newest first, and each row offers connect, test print or disconnect. Connect and disconnect go
 * to the presenter, while the test print goes straight to PrintManager. Row state is computed at
 * bind time from BluetoothHelper's socket and the selectedDevice field, so refreshDeviceList,
 * which rebinds every row, is what updates the buttons. In the other mode a single fixed row is
 * shown, and its button only prints a test page.
 */
package com.cyvonia.business.takeaway.container.settings.print.device

import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.base.BaseFragment
import com.cyvonia.business.takeaway.base.BaseFragmentSimple
import com.cyvonia.business.takeaway.model.Store
import com.cyvonia.business.takeaway.model.event.PrinterStateChangedEvent
import com.cyvonia.business.takeaway.print.PrintManager
import com.cyvonia.business.takeaway.tool.BluetoothHelper
import com.cyvonia.business.takeaway.tool.RxBus
import com.cyvonia.business.takeaway.tool.onClickThrottled
import com.cyvonia.business.takeaway.tool.onItemChildClickThrottled
import com.cyvonia.business.uilib.recyclerview.MyBaseQuickAdapter
import com.cyvonia.business.uilib.recyclerview.MyBaseViewHolder
import com.cyvonia.business.uilib.widget.CircleImageProgress
import com.cyvonia.business.uilib.widget.CustomBgTextView
import com.cyvonia.business.uilib.widget.CustomFontTextView

class PrintDeviceFragment : BaseFragment(), PrintDeviceContract.PrintDeviceView {
    override fun createPresenter(): PrintDevicePresenter = PrintDevicePresenter(this)

    lateinit private var mRoot: View
    lateinit private var mAdapter: MyBaseQuickAdapter<BluetoothDevice, MyBaseViewHolder>
    /**
     * Set on every row tap before the action runs; convert compares each row with it to choose the
     * one row that shows the connecting spinner.
     */
    private var selectedDevice: BluetoothDevice? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRoot = inflater.inflate(R.layout.fragment_settings_print_device,container,false)
        initViews()
        setupClickListeners()
        (presenter as PrintDeviceContract.PrintDevicePresenter).attach()
        return mRoot
    }

    private fun setupClickListeners() {
        // Bluetooth printers get a searchable device list; otherwise a single fixed entry is shown
        if(Store.PhoneDetector.usesBluetoothPrinter){
            // Only the two child views registered through addOnClickListener in convert reach this
            // handler, and taps are throttled and tied to disposables.
            mAdapter.onItemChildClickThrottled(disposables){
                adapter, view, position ->
                val selectedDevice=adapter.data[position] as BluetoothDevice
                this.selectedDevice=selectedDevice
                this.selectedDevice ?: return@onItemChildClickThrottled
                 when(view.id){
                     // A row counts as connected only when BluetoothHelper has a connection and
                     // its socket's remote device is this row's device; then the button prints a
                     // test page. In every other case, including when a different printer is
                     // connected, it asks the presenter to connect.
                     R.id.tvIpdPrintOrConnect -> if (BluetoothHelper.isConnected() && BluetoothHelper.socket?.remoteDevice == this.selectedDevice){
                         PrintManager.printTest(context)
                     }else{
                         (presenter as PrintDeviceContract.PrintDevicePresenter).connect(this.selectedDevice!!)
                     }
                     R.id.tvIpdDisConnect -> (presenter as PrintDeviceContract.PrintDevicePresenter).disconnect(this.selectedDevice!!)
                 }
            }

        }else{
            // The fixed row has no connect step, so its button always sends a test print.
            mRoot.findViewById<LinearLayout>(R.id.llFspdOtherList).findViewById<CustomFontTextView>(R.id.tvIpdPrintOrConnect).let { it.onClickThrottled(disposables ) { PrintManager.printTest(context) } }

        }
    }

    private fun initViews() {
        mRoot.setUpHeadBar(headTitle = "打印机设备")
        if(Store.PhoneDetector.usesBluetoothPrinter){
            // Starts empty; within this class rows are added only by addDevice.
            mAdapter= createAdapter(ArrayList())
            mRoot.findViewById<RecyclerView>(R.id.rvFspdList).layoutManager = LinearLayoutManager(context)
            mAdapter.bindToRecyclerView(mRoot.findViewById(R.id.rvFspdList))
            refreshHintView("准备搜索打印机")
        }else{
            // Reuses the device row layout as one fixed entry: the disconnect button, spinner and
            // divider are hidden, and the print button is kept. The hint gets the same text that
            // refreshHintView shows for a live connection.
            mRoot.findViewById<LinearLayout>(R.id.llFspdOtherList).visibility=View.VISIBLE
            mRoot.findViewById<LinearLayout>(R.id.llFspdOtherList).findViewById<CustomFontTextView>(R.id.tvIpdDisConnect).visibility=View.GONE
            mRoot.findViewById<LinearLayout>(R.id.llFspdOtherList).findViewById<CustomFontTextView>(R.id.tvIpdPrintOrConnect).visibility=View.VISIBLE
            mRoot.findViewById<LinearLayout>(R.id.llFspdOtherList).findViewById<ProgressBar>(R.id.pbIpdConnecting).visibility=View.GONE
            mRoot.findViewById<LinearLayout>(R.id.llFspdOtherList).findViewById<View>(R.id.tvIpdLine).visibility=View.GONE
            mRoot.findViewById<CustomBgTextView>(R.id.ctvFspdHint).text="连接成功"

        }
    }

    /**
     * When hasSearched is true, headTitle is shown as is. When it is false, an empty list hides
     * llFspdList and shows the not-found text. A non-empty list shows llFspdList and shows the
     * connected text if BluetoothHelper is connected, otherwise headTitle. The false branch reads
     * mAdapter, which initViews sets up only in Bluetooth mode.
     */
    override fun refreshHintView(headTitle: String, hasSearched: Boolean) {
        mRoot.findViewById<CustomBgTextView>(R.id.ctvFspdHint).text =
                if (hasSearched)
                    headTitle
                else if (mAdapter.data.isEmpty()) {
                    mRoot.findViewById<LinearLayout>(R.id.llFspdList).visibility = View.GONE
                    "搜索完毕，未找到设备"
                } else {
                    mRoot.findViewById<LinearLayout>(R.id.llFspdList).visibility = View.VISIBLE
                    if (BluetoothHelper.isConnected())
                        "连接成功"
                    else
                        headTitle
                }
    }

    override fun refreshDeviceList() {
        mAdapter.notifyDataSetChanged()
        // Every row is rebound first, then a PrinterStateChangedEvent tells other RxBus listeners
        // that the printer state may have changed.
        RxBus.post(PrinterStateChangedEvent())
    }

    override fun addDevice(device: BluetoothDevice) {
        with(device) {
            // Devices already in the list and devices with a null or empty name are dropped.
            // BluetoothDevice equality compares hardware addresses, so a device found again is not
            // added twice.
            if (mAdapter.data.contains(this))
                return
            else if (name == null || name.isEmpty())
                return
        }
        if(mRoot.findViewById<LinearLayout>(R.id.llFspdList).visibility== View.GONE)
            mRoot.findViewById<LinearLayout>(R.id.llFspdList).visibility=View.VISIBLE
        // New devices go to the top and the list scrolls there. For example, with [A, B] shown,
        // finding C gives [C, A, B].
        mAdapter.data.add(0, device)
        mAdapter.insertItem(0)
        mRoot.findViewById<RecyclerView>(R.id.rvFspdList).scrollToPosition(0)
    }

    override fun showProgress() {
        mRoot.findViewById<CircleImageProgress>(R.id.cipFspdProgress).start(1000L)
    }

    override fun hideProgress() {
        mRoot.findViewById<CircleImageProgress>(R.id.cipFspdProgress).stop()
    }

    private fun createAdapter(devices: List<BluetoothDevice>): MyBaseQuickAdapter<BluetoothDevice, MyBaseViewHolder> {
        return object : MyBaseQuickAdapter<BluetoothDevice, MyBaseViewHolder>(R.layout.item_print_device, devices) {
            override fun convert(holder: MyBaseViewHolder?, device: BluetoothDevice?) {
                // Recomputed on every bind from the live socket, so a row's connected look follows
                // BluetoothHelper rather than any stored flag.
                val isConnect = BluetoothHelper.isConnected() && BluetoothHelper.socket?.remoteDevice == device
                val isSelectedAndConnecting =
                        selectedDevice == device
                                && (presenter as PrintDeviceContract.PrintDevicePresenter).isConnecting()

                holder?.setVisible(R.id.tvIpdConnectHint, isConnect)
                holder?.setVisible(R.id.tvIpdDisConnect,isConnect)
                holder?.setText(R.id.tvIpdDeviceName, device?.name)
                holder?.setText(R.id.tvIpdPrintOrConnect, if (isConnect) "测试" else "连接")
                holder?.setText(R.id.tvIpdDisConnect, "断开")
                // The print button and the spinner get opposite flags, so they swap with each
                // other while the presenter is connecting to the selected device.
                holder?.setGone(R.id.tvIpdPrintOrConnect, !isSelectedAndConnecting)
                holder?.setGone(R.id.pbIpdConnecting, isSelectedAndConnecting)
                if (isConnect) {
                    // Posted on every bind of the connected row, so each refreshDeviceList can
                    // post the event more than once.
                    RxBus.post(PrinterStateChangedEvent())
                }
                holder?.addOnClickListener(R.id.tvIpdPrintOrConnect)
                holder?.addOnClickListener(R.id.tvIpdDisConnect)
            }
        }

    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled result for request code 100 closes the host activity; other request codes
        // and results are ignored.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_CANCELED) {
                closeHostActivity()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {
        fun create(): PrintDeviceFragment = PrintDeviceFragment()
    }
}
