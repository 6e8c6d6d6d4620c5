package com.cyvonia.business.takeaway.testing

import android.content.Intent
import android.os.Looper
import com.cyvonia.business.takeaway.TakeawayApplicationLike
import com.cyvonia.business.takeaway.model.Store
import com.cyvonia.business.takeaway.network.TakeawayApi
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.cyvonia.business.uilib.util.ResourceUtils
import com.cyvonia.business.uilib.util.ScreenUtils
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.StandInServer
import java.net.HttpURLConnection
import java.net.URL

/**
 * One stand-in server for the test run: the first use starts it and points the app at it through
 * takeaway.server (read once by NetworkConfig), later uses (also from other sandboxes) reuse it.
 */
object StandIn {
    val baseUrl: String by lazy {
        System.getProperty("takeaway.server")
                ?: StandInServer.start(0, null).baseUrl.also { System.setProperty("takeaway.server", it) }
    }

    /**
     * What the app's onCreate sets up that the screens read (the application instance, resources),
     * without its SDK setup that does not run under Robolectric (ring sounds, LeakCanary twice).
     * Tests using it run with @Config(application = Application::class).
     */
    fun installApp() {
        val application = RuntimeEnvironment.getApplication()
        val applicationLike = TakeawayApplicationLike(application, 0, false, 0, 0, Intent())
        TakeawayApplicationLike.Companion::class.java.getDeclaredMethod("setInstance", TakeawayApplicationLike::class.java)
                .apply { isAccessible = true }.invoke(TakeawayApplicationLike.Companion, applicationLike)
        ResourceUtils.setResources(application.resources)
        ScreenUtils.setResources(application.resources)
    }

    /** Logs a manager in through the app's own calls and keeps the session as LoginPresenter does. */
    fun login(phone: String = "13800000001", password: String = "123456", businessUid: String = "b-1") {
        Store.Session.setAccountLoginInfo(TakeawayApi.login(true, phone, password, "cid-test").blockingGet())
        val business = TakeawayApi.pullBusiness(phone, businessUid).blockingGet()
        Store.Session.setBusinessList(listOf(business))
        Store.Session.setCurrentBusiness(business)
    }

    /** Places an order as a customer's app would; the server's answer (the order) is returned. */
    fun placeOrder(body: String): JsonObject {
        val connection = URL(baseUrl + "stand-in/orders/").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write(body.toByteArray()) }
        return connection.inputStream.reader().use { JsonParser().parse(it).asJsonObject }
    }

    /** Places an order and takes it, through the app's calls, to delivered by the shop itself. */
    fun placeDeliveredOrder(body: String): JsonObject {
        val order = placeOrder(body)
        val number = order.get("order_number").asString
        TakeawayApi.updateOrderStatus(number, "business_accepted").blockingGet()
        TakeawayApi.updateDeliveryPartner(number, "self").blockingGet()
        TakeawayApi.updateOrderStatus(number, "delivering").blockingGet()
        TakeawayApi.updateOrderStatus(number, "delivered").blockingGet()
        return order
    }

    /** Runs the main looper until the condition holds (requests answer on io threads). */
    fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("condition not met in 10s")
    }
}
