/*
 * Checks Bluetooth printing from the device screen using Robolectric shadows. The first test
 * enables both adapters, sets a current business and starts PrintManager. It opens the device
 * screen from the print settings, then reveals a bonded imaging-class device through a found
 * broadcast and waits for the connection. It next prints the test receipt, reads what reached the
 * socket as GBK text and disconnects. The second test drives BluetoothHelper directly, with a
 * recording PrinterCallback and a socket closed beforehand, and expects only a disconnect
 * callback. PrintManager.stop and BluetoothHelper.stop end what each test started.
 */
package com.cyvonia.business.takeaway.container.settings.print

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Parcel
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.container.settings.print.device.PrintDeviceActivity
import com.cyvonia.business.takeaway.model.Store
import com.cyvonia.business.takeaway.model.info.BusinessInfo
import com.cyvonia.business.takeaway.print.PrintManager
import com.cyvonia.business.takeaway.print.PrinterCallback
import com.cyvonia.business.takeaway.testing.StandInTestRunner
import com.cyvonia.business.takeaway.testing.launchApp
import com.cyvonia.business.takeaway.testing.waitUntil
import com.cyvonia.business.takeaway.testing.layoutAt
import com.cyvonia.business.takeaway.tool.BluetoothHelper
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.util.ReflectionHelpers
import java.util.UUID
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.lang.reflect.Proxy
import kotlin.concurrent.thread

@RunWith(StandInTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PrintDeviceTest {

    /**
     * Receipt bytes are decoded with this charset so the Chinese lines can be matched as text.
     */
    private val gbk = charset("gbk")

    @Test
    fun connectsAFoundPrinterPrintsTheTestReceiptAndDisconnects() {
        val app = launchApp()
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        // BluetoothHelper holds the adapter it saw first; both it and the current one are on.
        val field = BluetoothHelper::class.java.getDeclaredField("bluetoothAdapter").apply { isAccessible = true }
        val adapter = field.get(null) as BluetoothAdapter
        shadowOf(adapter).setEnabled(true)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        Store.Session.setCurrentBusiness(Gson().fromJson(
                """{"uid":"b1","name":"测试店","print_times":1,"updated_at":"2026-12-15T10:00:00"}""", BusinessInfo::class.java))
        PrintManager.start(app)

        val settings = Robolectric.buildActivity(PrintActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.inFspConn).performClick()
        val screen = Robolectric.buildActivity(PrintDeviceActivity::class.java,
                shadowOf(settings).nextStartedActivity).setup().get()

        // The device is taken from the helper's adapter, which is the adapter whose bonded devices
        // are set below.
        val printer = adapter.getRemoteDevice("00:11:22:33:44:55")
        shadowOf(printer).setName("打印机")
        shadowOf(printer).setBondState(BluetoothDevice.BOND_BONDED)
        // Builds a BluetoothClass from a Parcel holding the IMAGING major class.
        // setDataPosition(0) rewinds the Parcel so createFromParcel reads that int.
        val imaging = Parcel.obtain().apply { writeInt(BluetoothClass.Device.Major.IMAGING); setDataPosition(0) }
        shadowOf(printer).setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(imaging))
        shadowOf(adapter).setBondedDevices(setOf(printer))
        // Robolectric hands out one RFCOMM socket for all devices, knowing none: it is the printer's.
        val socket = printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))
        // Setting mDevice makes the shared socket report the printer as its remote device.
        ReflectionHelpers.setField(socket, "mDevice", printer)
        // Discovery finds the bonded printer: it is listed and connected.
        app.sendBroadcast(Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, printer))
        // Waits on both the helper's state and the hint text, since either alone could be seen
        // before the other.
        waitUntil { BluetoothHelper.isConnected() && screen.findViewById<TextView>(R.id.ctvFspdHint).text == "连接成功" }

        val list = screen.findViewById<RecyclerView>(R.id.rvFspdList)
        // Lays the list out at 480×800 before every lookup, so row 0 exists and shows the button
        // text as of the latest change.
        fun rowButton(id: Int): TextView {
            list.layoutAt(480, 800)
            return list.getChildAt(0).findViewById(id)
        }
        assertEquals("测试", rowButton(R.id.tvIpdPrintOrConnect).text.toString())

        // The sink is the readable end of what the app writes to the printer socket.
        val sink = shadowOf(BluetoothHelper.socket).outputStreamSink
        val received = ByteArrayOutputStream()
        // A daemon thread drains the sink, because a blocking read cannot run on the test thread.
        // The loop ends when read returns a negative count or throws IOException.
        thread(isDaemon = true) {
            val buffer = ByteArray(256)
            while (true) {
                val n = try { sink.read(buffer) } catch (e: IOException) { -1 }
                if (n < 0) break
                // received is shared with text() on the test thread, so both lock the same object.
                synchronized(received) { received.write(buffer, 0, n) }
            }
        }
        rowButton(R.id.tvIpdPrintOrConnect).performClick()
        fun text() = synchronized(received) { String(received.toByteArray(), gbk) }
        // Waits for the receipt's closing order-number line and for PrintManager to report that
        // printing has finished.
        waitUntil { text().contains("#129完") && !PrintManager.isPrinting() }
        assertTrue(text().contains("测试餐厅"))
        // An item line holds the name, ten spaces, then the quantity and price columns.
        assertTrue(text().contains("黄咖喱鸡肉" + " ".repeat(10) + "  x1   70.00\n"))
        // The order number banner: double size and bold, centred in 16 with "*".
        assertTrue(text().contains("\u001D!\u0011\u001BE\u0001\u001Ba\u0000******#129******\n"))

        Thread.sleep(250)
        rowButton(R.id.tvIpdDisConnect).performClick()
        waitUntil { screen.findViewById<TextView>(R.id.ctvFspdHint).text == "设备已断开" }
        // After the disconnect, the helper drops its socket and the row offers to connect again.
        assertEquals(null, BluetoothHelper.socket)
        assertEquals("连接", rowButton(R.id.tvIpdPrintOrConnect).text.toString())
        PrintManager.stop()
    }

    /** A printer that cannot be reached is reported disconnected, not connected. */
    @Test
    fun aFailedConnectIsNotReportedAsConnected() {
        val app = launchApp()
        val calls = mutableListOf<String>()
        // A dynamic proxy implements PrinterCallback by recording each called method's name. It
        // returns null for every call, which only suits methods without a primitive result.
        BluetoothHelper.startDiscovery(app, Proxy.newProxyInstance(javaClass.classLoader, arrayOf(PrinterCallback::class.java)) { _, method, _ ->
            calls.add(method.name)
            null
        } as PrinterCallback)
        val printer = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")
        // The printer is out of reach: its socket is closed, so connect() throws.
        printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")).close()

        BluetoothHelper.connect(printer)
        waitUntil { calls.isNotEmpty() }
        // Exactly one callback is allowed. A connected callback before the disconnect would make
        // the list longer and fail here.
        assertEquals(listOf("onDeviceDisconnected"), calls)
        assertEquals(null, BluetoothHelper.socket)
        BluetoothHelper.stop(false)
    }
}
