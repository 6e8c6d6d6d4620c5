/*
 * Receives Bluetooth printer events: the adapter turning on, bonding progress or failure, devices
 * found, discovery finishing, and connection changes, where the device may be null.
 */
package com.cyvonia.business.takeaway.print

import android.bluetooth.BluetoothDevice

interface PrinterCallback {

    fun onBluetoothTurningOn()

    fun onDeviceBonding(device: BluetoothDevice)

    fun onBluetoothOn()

    fun onDeviceBonded(device: BluetoothDevice)

    fun onBondFailed(device: BluetoothDevice)

    fun onDeviceFound(device: BluetoothDevice)

    fun onDeviceConnected(device: BluetoothDevice?)

    fun onDeviceDisconnected(device: BluetoothDevice?)

    fun onDiscoveryFinished()
}
