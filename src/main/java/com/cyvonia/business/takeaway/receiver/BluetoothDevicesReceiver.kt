/*
 * Routes system Bluetooth broadcasts into the shared BluetoothHelper and its optional callback.
 * Adapter state changes and the end of discovery are handled first, because they need no device.
 * Every later branch needs EXTRA_DEVICE and stops quietly when the intent carries none. Found
 * devices with a non-blank name, and devices that finish bonding, are recorded in BluetoothHelper
 * before the callback hears of them, and an ACL disconnect removes the device again. Turning
 * Bluetooth on also asks BluetoothPrinterConnector to reconnect, and an ACL connection stops ring
 * 13 in TakeawayRingManager.
 */
package com.cyvonia.business.takeaway.receiver

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.cyvonia.business.takeaway.print.BluetoothPrinterConnector
import com.cyvonia.business.takeaway.tool.BluetoothHelper
import com.cyvonia.business.takeaway.tool.TakeawayRingManager
import com.cyvonia.business.uilib.util.LogUtils

/**
 * 系统蓝牙广播监控
 */
class BluetoothDevicesReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        LogUtils.debug("onReceive", "$action")
        //蓝牙开启关闭广播
        if (BluetoothAdapter.ACTION_STATE_CHANGED == action) {
            // The -1 default means an intent without the extra matches no branch; STATE_OFF and
            // STATE_TURNING_OFF are also ignored here.
            when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)) {
                //蓝牙开启中
                BluetoothAdapter.STATE_TURNING_ON -> {
                    BluetoothHelper.callback?.onBluetoothTurningOn()
                }
                //蓝牙已开启
                BluetoothAdapter.STATE_ON -> {
                    // The ?. call skips the callback when none is set, but the printer reconnect
                    // below runs either way.
                    BluetoothHelper.callback?.onBluetoothOn()
                    //蓝牙开启后尝试重连打印机
                    BluetoothPrinterConnector.reconnect(BluetoothHelper, context)
                }
            }
        }
        // Returning here ends the work for discovery-finished, which carries no device for the
        // lookup below.
        if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED == action) {
            BluetoothHelper.callback?.onDiscoveryFinished()
            return
        }
        // A state-change intent also reaches this line and ends here after being handled above,
        // because it has no EXTRA_DEVICE.
        val bluetoothDevice = intent.getParcelableExtra<BluetoothDevice?>(BluetoothDevice.EXTRA_DEVICE)
            ?: return

        //1. 搜索到的设备
        if (BluetoothDevice.ACTION_FOUND == action) {
            val name = bluetoothDevice.name
            // A found device whose name is null or only spaces is neither stored nor reported.
            if (!name.isNullOrBlank()) {
                BluetoothHelper.addDevice(bluetoothDevice)
                BluetoothHelper.callback?.onDeviceFound(bluetoothDevice)
            }
        }

        //2. device bond change   BluetoothDevice.EXTRA_DEVICE at this time is our desired Device.
        if (BluetoothDevice.ACTION_BOND_STATE_CHANGED == action) {
            // The bond state is read from the device in the broadcast, and each state maps to one
            // callback: the PrinterCallback the device screen passes shows "配对取消或失败" in
            // onBondFailed, "正在配对" in onDeviceBonding and "配对成功" in onDeviceBonded.
            when (bluetoothDevice.bondState) {
                BluetoothDevice.BOND_NONE -> {
                    BluetoothHelper.callback?.onBondFailed(bluetoothDevice)
                }
                BluetoothDevice.BOND_BONDING -> {
                    //配对中
                    BluetoothHelper.callback?.onDeviceBonding(bluetoothDevice)
                }
                BluetoothDevice.BOND_BONDED -> {
                    //配对成功
                    BluetoothHelper.addBondedDevice(bluetoothDevice)
                    BluetoothHelper.callback?.onDeviceBonded(bluetoothDevice)
                }
            }
        }

        //3. device connect change
        if (BluetoothDevice.ACTION_ACL_CONNECTED == action) {
            //已连接
            TakeawayRingManager.stopLoopRing(13)
        }
        // A disconnect only updates BluetoothHelper; no callback is told and no ring changes.
        if (BluetoothDevice.ACTION_ACL_DISCONNECTED == action) {
            //连接断开
            BluetoothHelper.removeConnectedDevice(bluetoothDevice)
        }
    }
}
