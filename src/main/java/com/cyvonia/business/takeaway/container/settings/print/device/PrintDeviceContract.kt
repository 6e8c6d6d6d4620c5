/*
 * Defines the two interfaces that link the print device screen to its presenter. The view shows
 * found Bluetooth devices, hints, progress and messages. The presenter connects, disconnects and
 * reports whether a connection is in progress.
 */
package com.cyvonia.business.takeaway.container.settings.print.device

import android.bluetooth.BluetoothDevice
import com.cyvonia.business.takeaway.base.BasePresenter
import com.cyvonia.business.takeaway.base.BaseView

class PrintDeviceContract {
    interface PrintDeviceView : BaseView<PrintDevicePresenter> {

        fun refreshDeviceList();
        fun addDevice(device: BluetoothDevice)
        fun refreshHintView(headTitle: String, hasSearched: Boolean = true)
        fun hideProgress()
        fun showProgress()
        /**
         * Default implementation that forwards the text to BaseView's showToast.
         */
        fun showMessage(message: String) = showToast(message)
    }

    interface PrintDevicePresenter : BasePresenter {
        fun connect(device: BluetoothDevice)
        fun disconnect(device: BluetoothDevice?)
        fun isConnecting(): Boolean
    }
}
