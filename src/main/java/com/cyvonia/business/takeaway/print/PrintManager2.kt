package com.cyvonia.business.takeaway.print

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context

/**
 * A printer reached over Bluetooth: discovery, pairing, the connection and its release.
 */
interface PrintManager2 {

    fun init(context: Context, callback: PrinterCallback?)

    fun release(disconnectDevice: Boolean)

    fun autoPair(device: BluetoothDevice)

    fun onDeviceFound(device: BluetoothDevice)

    fun isConnected(): Boolean

    fun connect(device: BluetoothDevice)

    fun disconnect(device: BluetoothDevice?)

    fun cancelDiscovery()

    companion object {
        /**
         * Once Bluetooth is on again: turns discovery back on and pairs or connects the bonded
         * printers, unless a printer is still connected.
         */
        fun reconnect(manager: PrintManager2, context: Context) {
            if (manager.isConnected()) return
            manager.init(context, null)
            BluetoothAdapter.getDefaultAdapter()?.bondedDevices?.forEach { manager.autoPair(it) }
        }
    }
}
