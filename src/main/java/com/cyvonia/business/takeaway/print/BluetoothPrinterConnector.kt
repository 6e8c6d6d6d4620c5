/*
 * Declares the Bluetooth printer operations that the print code calls, plus a helper that restores
 * pairing once Bluetooth is back.
 */
package com.cyvonia.business.takeaway.print

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context

/**
 * A printer reached over Bluetooth: discovery, pairing, the connection and its release.
 */
interface BluetoothPrinterConnector {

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
        fun reconnect(connector: BluetoothPrinterConnector, context: Context) {
            // An existing connection is left alone; neither init nor pairing runs.
            if (connector.isConnected()) return
            // With a null callback, no PrinterCallback receives the results of this reconnect.
            connector.init(context, null)
            // Every bonded device is handed to autoPair. Nothing happens when the device has no
            // Bluetooth adapter or no bonded set.
            BluetoothAdapter.getDefaultAdapter()?.bondedDevices?.forEach { connector.autoPair(it) }
        }
    }
}
