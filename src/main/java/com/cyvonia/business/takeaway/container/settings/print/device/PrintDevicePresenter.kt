/*
 * Connects Bluetooth printer events to the print-device settings view. attach() starts discovery
 * with one PrinterCallback, which turns discovery, bonding and connection events into hint text,
 * progress changes and device-list refreshes. connect() and disconnect() are refused with a
 * message while PrintManager reports a print in progress. The connecting flag, read through
 * isConnecting(), is true while a bond or connection attempt is pending. attach() and detach() do
 * nothing unless the phone uses a Bluetooth printer.
 */
package com.cyvonia.business.takeaway.container.settings.print.device

import android.bluetooth.BluetoothDevice
import com.cyvonia.business.takeaway.model.Store
import com.cyvonia.business.takeaway.print.PrintManager
import com.cyvonia.business.takeaway.print.PrinterCallback
import com.cyvonia.business.takeaway.tool.BluetoothHelper

class PrintDevicePresenter(val mView: PrintDeviceContract.PrintDeviceView)
  : PrintDeviceContract.PrintDevicePresenter {
  /**
   * Set by connect() and onDeviceBonding. Cleared by the bonded, bond-failed, disconnected and connected
   * callbacks.
   */
  private var connecting = false
  /**
   * This is the only callback in this presenter, and attach() passes it to
   * BluetoothHelper.startDiscovery.
   */
  private val listener = object : PrinterCallback {
    override fun onDiscoveryFinished() {
      mView.refreshHintView("搜索完毕，请选择设备", false)
      mView.hideProgress()
    }

    override fun onBluetoothOn() {
      mView.refreshHintView("蓝牙已打开")
    }

    // BluetoothHelper.onBonded() is called before the view is updated, so the list refresh at the
    // end sees the new bond.
    override fun onDeviceBonded(device: BluetoothDevice) {
      connecting = false
      BluetoothHelper.onBonded()
      mView.refreshHintView(device.name + "配对成功")
      mView.hideProgress()
      mView.refreshDeviceList()
    }

    override fun onDeviceFound(device: BluetoothDevice) {
      mView.refreshHintView("正在搜索打印机")
      mView.showProgress()
      mView.addDevice(device)
    }

    override fun onBluetoothTurningOn() {
      mView.refreshHintView("正在开启蓝牙...")
      mView.showProgress()
    }

    override fun onDeviceDisconnected(device: BluetoothDevice?) {
      connecting = false
      mView.hideProgress()
      // Any disconnect clears the printing flag, even when the device still reports being
      // connected.
      PrintManager.setPrinting(false)
      // If BluetoothHelper still reports a connection, the disconnect is shown as failed and the
      // device list is left as it is.
      if (BluetoothHelper.isConnected()) {
        mView.refreshHintView("设备断开失败")
      } else {
        mView.refreshHintView("设备已断开")
        mView.refreshDeviceList()
      }
    }

    override fun onBondFailed(device: BluetoothDevice) {
      connecting = false
      mView.refreshHintView(device.name + "配对取消或失败")
      mView.hideProgress()
      // The list is refreshed only when no device is connected.
      if (!BluetoothHelper.isConnected()) {
        mView.refreshDeviceList()
      }
    }

    override fun onDeviceBonding(device: BluetoothDevice) {
      connecting = true
      mView.refreshHintView("正在配对" + device.name)
    }

    override fun onDeviceConnected(device: BluetoothDevice?) {
      connecting = false
      mView.hideProgress()
      mView.refreshHintView("连接成功", false)
      mView.refreshDeviceList()
    }
  }

  override fun attach() {
    if (Store.PhoneDetector.usesBluetoothPrinter) {
      // Discovery and the spinner start only while the view has a context; with a null context,
      // attach() does nothing.
      mView.context?.let {
        BluetoothHelper.startDiscovery(it, listener)
        mView.showProgress()
        mView.refreshHintView("正在搜索打印机")
      }
    }
  }

  override fun detach() {
    if (Store.PhoneDetector.usesBluetoothPrinter) {
      BluetoothHelper.stop(false)
    }
  }

  override fun isConnecting(): Boolean = connecting

  override fun connect(device: BluetoothDevice) {
    if (!PrintManager.isPrinting()) {
      // The flag is set before the list refresh and the connect call, so the redrawn list already
      // sees isConnecting() as true.
      connecting = true
      mView.refreshHintView("连接" + device.name + "中")
      mView.refreshDeviceList()
      BluetoothHelper.connect(device)
    } else {
      mView.showMessage("正在打印，不可连接其他设备")
    }
  }

  override fun disconnect(device: BluetoothDevice?) {
    if (!PrintManager.isPrinting()) {
      mView.refreshHintView("断开" + device?.name + "中")
      BluetoothHelper.disconnect(device)
    } else {
      mView.showMessage("正在打印，不可断开设备")
    }
  }
}
