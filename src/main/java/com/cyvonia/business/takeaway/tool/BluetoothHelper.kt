/*
 * Finds, bonds and connects an imaging-class Bluetooth device over an RFCOMM socket and reports
 * connection changes to one PrinterCallback. init stores the callback and either turns Bluetooth
 * on or restarts discovery; found devices enter through onDeviceFound, freshly bonded ones through
 * autoPair, which connects bonded devices and requests bonding for the rest. connect and
 * disconnect do their blocking socket work on the IO scheduler and report on the main thread, all
 * sharing the single socket field.
 */
package com.cyvonia.business.takeaway.tool

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import com.cyvonia.business.takeaway.print.BluetoothPrinterConnector
import com.cyvonia.business.takeaway.print.PrinterCallback
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.UUID

object BluetoothHelper:BluetoothPrinterConnector {
    /**
     * Service-record UUID that connect passes to createRfcommSocketToServiceRecord.
     */
    private val sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
    /**
     * The one shared connection: connect replaces it, failures and disconnect set it to null, and
     * isConnected and the same-device checks read its remote device.
     */
    var socket: BluetoothSocket? = null

    /**
     * Null on hardware without Bluetooth; only init checks this, the other members expect a
     * non-null adapter.
     */
    private val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()

    /**
     * Collects every device reported by onDeviceFound, connected or not; removeConnectedDevice is
     * its only removal.
     */
    private val connectedDevices: MutableSet<BluetoothDevice> = mutableSetOf()

    /**
     * Besides receiving events, a non-null callback makes autoPair request bonding and makes
     * enableBluetooth ask the user instead of enabling silently.
     */
    var printer: PrinterCallback? = null
        private set

    val callback: PrinterCallback? get() = printer

    fun startDiscovery(context: Context, callback: PrinterCallback?) = init(context, callback)

    fun stop(disconnectDevice: Boolean) = release(disconnectDevice)

    /**
     * A device found by discovery: recorded, and paired while nothing is connected.
     */
    fun addDevice(device: BluetoothDevice) = onDeviceFound(device)

    /**
     * A device that has just finished bonding: autoPair connects it when it is a printer.
     */
    fun addBondedDevice(device: BluetoothDevice) = autoPair(device)

    fun removeConnectedDevice(device: BluetoothDevice) {
        connectedDevices.remove(device)
    }

    // 配对完成后停止搜索
    fun onBonded() = cancelDiscovery()

    override fun init(context: Context, callback:PrinterCallback?) {
        if (bluetoothAdapter == null) { //没有蓝牙硬件
                return
        }

        // A null argument keeps any callback already stored.
        if(callback != null) printer = callback
        enableBluetooth(context)
    }

    /**
     * Clearing the callback right after disconnect means the asynchronous onDeviceDisconnected
     * from that disconnect finds null and is not delivered.
     */
    override fun release(disconnectDevice: Boolean) {
        if(disconnectDevice){
            disconnect(socket?.remoteDevice)
        }

        printer = null
        cancelDiscovery()
    }



    /**
     * Only imaging-class devices are handled; a bonded device also in the adapter's bonded set
     * connects at once, anything else is bonded only while a callback is set, and addBondedDevice
     * routes it back here after bonding.
     */
    override fun autoPair(device: BluetoothDevice) {
        if (device.bluetoothClass.majorDeviceClass == BluetoothClass.Device.Major.IMAGING) {
            if (device.bondState == BluetoothDevice.BOND_BONDED) {
                if (bluetoothAdapter.bondedDevices.contains(device)) {
                    connect(device)
                    return
                }
            }

            if (printer != null) {
                device.createBond()
            }
        }
    }

    override fun onDeviceFound(device: BluetoothDevice) {
        connectedDevices.add(device)
        // Once a device is connected, later finds are only recorded, not paired.
        if (!isConnected()) {
            autoPair(device)
        }
    }

    override fun isConnected(): Boolean {
        // Elvis binds tighter than &&, so a null socket makes the last operand false and the whole
        // result false.
        return isBluetoothEnabled() && socket?.remoteDevice?.bondState == BluetoothDevice.BOND_BONDED && socket?.isConnected ?: false
    }

    override fun connect(device: BluetoothDevice) {
        // Returns early only for the device already connected; any other device opens a new
        // socket.
        if (socket?.isConnected == true && device == socket?.remoteDevice) {
            return
        }

        // The field is assigned before connect returns, so isConnected stays false until the
        // blocking connect succeeds on the IO thread.
        Single.create<Boolean> {
            socket = device.createRfcommSocketToServiceRecord(sppUuid)
            socket?.connect()
            it.onSuccess(true)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess(Consumer {
               printer?.onDeviceConnected(device)
            })
            .doOnError(Consumer {
                // A failed connect closes and clears the half-open socket and is reported as a
                // disconnect.
                socket?.close()
                socket = null
                printer?.onDeviceDisconnected(device)
            })
            .subscribe()
    }

    /**
     * A null device, or any device other than the connected one, is ignored.
     */
    override fun disconnect(device: BluetoothDevice?) {
        if (socket?.isConnected == true && device == socket?.remoteDevice) {

            TakeawayRingManager.startRing(13)
            Single.create<Boolean> {
                socket?.close()
                socket = null
                it.onSuccess(true)
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(Consumer {
                    printer?.onDeviceDisconnected(device)
                })
                .doOnError(Consumer {
                    // If close throws, the field is still cleared and the disconnect still
                    // reported.
                    socket = null
                    printer?.onDeviceDisconnected(device)
                })
                .subscribe()
        }
    }

    override fun cancelDiscovery() {
        if (bluetoothAdapter.isDiscovering) {
            bluetoothAdapter.cancelDiscovery()
        }
    }

    private fun isBluetoothEnabled(): Boolean {
        return bluetoothAdapter.isEnabled
    }

    private fun enableBluetooth(context: Context) {
        // Nothing happens unless the package manager reports Bluetooth LE support.
        if (context.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            if (!isBluetoothEnabled()) {
                // Without a callback Bluetooth is enabled silently; with one, only an Activity
                // context prompts the user, any other context does nothing.
                if (printer == null) {
                    bluetoothAdapter.enable()
                } else if (context is Activity) {
                    val btIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                    // The action is overwritten, so the prompt is the discoverable request for 300
                    // seconds, answered in the Activity's onActivityResult with request code 100.
                    btIntent.action = BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE
                    btIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300)
                    context.startActivityForResult(btIntent, 100)
                }
            } else {
                // Cancelling first ends any scan in progress so startDiscovery begins a new one.
                cancelDiscovery()
                bluetoothAdapter.startDiscovery()
            }
        }
    }


}
