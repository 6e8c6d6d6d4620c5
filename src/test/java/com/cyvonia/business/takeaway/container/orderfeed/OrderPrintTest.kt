/*
 * Checks receipt printing to a Bluetooth printer set up through Robolectric's Bluetooth shadows.
 * The first test connects BluetoothHelper to a bonded device and copies every byte written to its
 * socket into a buffer on a background thread. It counts receipts by their closing marker: first
 * the automatic copies when the order appears, then the extra copies from the card's print button,
 * then the failure dialogs once the socket's sink is closed. The second test clears the socket and
 * expects an offer to connect a printer. Both open the real main screen through mainScreenFeeds.
 */
package com.cyvonia.business.takeaway.container.orderfeed

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.container.bottomnavigation.BottomNavigationActivity
import com.cyvonia.business.takeaway.container.ordercenter.OrderCenterFragment
import com.cyvonia.business.takeaway.container.settings.print.device.PrintDeviceActivity
import com.cyvonia.business.takeaway.model.Store
import com.cyvonia.business.takeaway.network.TakeawayApi
import com.cyvonia.business.takeaway.testing.StandIn
import com.cyvonia.business.takeaway.testing.StandInTestRunner
import com.cyvonia.business.takeaway.testing.clickOnCard
import com.cyvonia.business.takeaway.testing.launchApp
import com.cyvonia.business.takeaway.testing.orders
import com.cyvonia.business.takeaway.tool.BluetoothHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import java.io.ByteArrayOutputStream
import java.util.UUID
import kotlin.concurrent.thread

@RunWith(StandInTestRunner::class)
@LazyApplication(LazyLoad.ON)
class OrderPrintTest {

    private val app = launchApp()

    /** The main screen of the manager of b-1 (its settings tab starts the print stream), and its order feeds. */
    private fun mainScreenFeeds(): List<OrderFeedFragment> {
        // setup() takes the activity through create, start, resume and visible, so the order
        // center fragment is there when looked up.
        val main = Robolectric.buildActivity(BottomNavigationActivity::class.java).setup().get()
        val center = main.supportFragmentManager.fragments.filterIsInstance<OrderCenterFragment>().single()
        // The feeds are added as child fragments later, so they are read only once all three
        // exist; index 1 is 待配送 as used below.
        StandIn.awaitUntil { center.childFragmentManager.fragments.size == 3 }
        return center.childFragmentManager.fragments.filterIsInstance<OrderFeedFragment>()
    }

    @Test
    fun aNewOrderPrintsItsCopiesAndTheCardPrintsItAgain() {
        // A bonded printer, connected: Robolectric's one RFCOMM socket is its socket.
        val adapter = ReflectionHelpers.getField<BluetoothAdapter>(BluetoothHelper, "bluetoothAdapter")
        shadowOf(adapter).setEnabled(true)
        val printer = adapter.getRemoteDevice("00:11:22:33:44:55")
        shadowOf(printer).setBondState(BluetoothDevice.BOND_BONDED)
        val socket = printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))
        // The socket is given the printer as its device through the private mDevice field.
        ReflectionHelpers.setField(socket, "mDevice", printer)
        BluetoothHelper.connect(printer)
        // connect finishes asynchronously, so the test waits for isConnected.
        StandIn.awaitUntil { BluetoothHelper.isConnected() }
        val received = ByteArrayOutputStream()
        val sink = shadowOf(socket).outputStreamSink
        // The reader stops when read returns a negative count. It is a daemon, so a blocked read
        // never holds the JVM open. Writes to received are synchronized with text().
        thread(isDaemon = true) { val b = ByteArray(256); while (true) { val n = sink.read(b); if (n < 0) break; synchronized(received) { received.write(b, 0, n) } } }
        // Bytes are decoded as GBK, so the Chinese receipt lines can be matched as text.
        fun text() = synchronized(received) { String(received.toByteArray(), charset("gbk")) }

        StandIn.loginManager()
        // printTimes of 2 on the session's business sets how many copies each print makes.
        Store.Session.setCurrentBusiness(Store.Session.currentBusiness.copy(printTimes = 2))
        val number = StandIn.placeOrderFor("打印客")
        TakeawayApi.updateOrderStatus(number, "business_accepted").blockingGet() // its card (待配送) has the print button
        val deliver = mainScreenFeeds()[1]
        StandIn.awaitUntil { deliver.orders().any { it.orderNumber == number } }
        // Each receipt ends in # followed by the order's dailyNumber and 完, so splitting on this
        // marker gives one piece more than there are receipts.
        val end = "#${deliver.orders().first { it.orderNumber == number }.dailyNumber}完"
        // print_times copies of the receipt, as the feed first lists the order
        StandIn.awaitUntil(20000) { text().split(end).size == 3 }
        assertTrue(text().contains("订单号：$number\n"))
        assertTrue(text().contains("红烧牛肉饭(大份)      x2   68.00\n"))

        deliver.clickOnCard(number, R.id.btnIofbPrint)
        // Five pieces mean four receipts: the card's button printed another two.
        StandIn.awaitUntil(20000) { text().split(end).size == 5 }

        // A print the printer fails offers 重新打印, which sends the receipt again.
        sink.close()
        fun failures() = ShadowDialog.getShownDialogs().filterIsInstance<MaterialDialog>().filter { it.titleView.text.toString() == "打印失败" }
        // With the sink closed, this print is expected to fail, which shows as a 打印失败 dialog.
        deliver.clickOnCard(number, R.id.btnIofbPrint)
        StandIn.awaitUntil(20000) { failures().isNotEmpty() }
        assertEquals("重新打印", failures()[0].getActionButton(DialogAction.POSITIVE).text.toString())
        failures()[0].getActionButton(DialogAction.POSITIVE).performClick()
        // Counted over all shown dialogs: the failure before the click plus those from 重新打印 must
        // reach at least three.
        StandIn.awaitUntil(20000) { failures().size >= 3 }
    }

    @Test
    fun withNoPrinterANewOrderOffersToConnectOne() {
        BluetoothHelper.socket = null // the printer another test of this class may have connected
        StandIn.loginManager()
        StandIn.placeOrderFor("无打印机客")
        mainScreenFeeds()
        fun dialog() = ShadowDialog.getShownDialogs().filterIsInstance<MaterialDialog>()
                .lastOrNull { it.contentView?.text?.toString() == "打印机连接失败！" }
        StandIn.awaitUntil { dialog() != null }
        assertEquals("去连接", dialog()!!.getActionButton(DialogAction.POSITIVE).text.toString())
        dialog()!!.getActionButton(DialogAction.POSITIVE).performClick()
        // The activity started by 去连接 is read from the application's shadow.
        assertEquals(PrintDeviceActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}
