package com.cyvonia.business.takeaway.print

import android.bluetooth.BluetoothDevice

/**
 * Events reported while scanning for, pairing with and connecting to a Bluetooth printer.
 */
interface PrinterCallback {

    fun onScanStarted()

    fun onDeviceFound(device: BluetoothDevice)

    fun onScanFinished()

    fun onDeviceBonding(device: BluetoothDevice)

    fun onDeviceBonded(device: BluetoothDevice)

    fun onDeviceConnecting(device: BluetoothDevice)

    fun onDeviceConnected(device: BluetoothDevice?)

    fun onDeviceDisconnected(device: BluetoothDevice?)

    fun onConnectCancelled()
}
