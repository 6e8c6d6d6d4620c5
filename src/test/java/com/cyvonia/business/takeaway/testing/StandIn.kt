package com.cyvonia.business.takeaway.testing

import android.content.Intent
import android.os.Looper
import com.cyvonia.business.takeaway.TakeawayApplicationLike
import com.cyvonia.business.takeaway.model.Store
import com.cyvonia.business.takeaway.network.TakeawayApi
import com.cyvonia.business.uilib.util.ResourceUtils
import com.cyvonia.business.uilib.util.ScreenUtils
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.time.Duration
import java.net.URL

/**
 * The order tests' access to the stand-in server that StandInTestRunner starts for the whole test
 * JVM (its address in the system property takeaway.server). Tests place their own orders and look
 * for those, as the server's state is shared.
 */
object StandIn {

    val baseUrl: String
        get() = System.getProperty("takeaway.server")!!

    /**
     * What TakeawayApplicationLike.onCreate sets up that the screens read (its instance, for the
     * preferences; resources), for tests run on a plain Application, without the outside SDKs the
     * real start installs.
     */
    fun startApp() {
        val application = RuntimeEnvironment.getApplication()
        val like = TakeawayApplicationLike(application, 7, false, 0L, 0L, Intent())
        val field = TakeawayApplicationLike::class.java.getDeclaredField("instance\$delegate")
        field.isAccessible = true
        @Suppress("UNCHECKED_CAST")
        (field.get(null) as kotlin.properties.ReadWriteProperty<Any?, TakeawayApplicationLike>)
                .setValue(null, TakeawayApplicationLike.Companion::instance, like)
        ResourceUtils.setResources(application.resources)
        ScreenUtils.setResources(application.resources)
    }

    /** Logs a manager of one business in as LoginPresenter does: account, business list, current business. */
    fun loginManager(phone: String = "13800000001", password: String = "123456") {
        baseUrl
        startApp()
        val info = TakeawayApi.login(true, phone, password, "test-client").blockingGet()
        Store.Session.setAccountLoginInfo(info)
        Store.Session.setBusinessList(info.businesses)
        Store.Session.setCurrentBusiness(TakeawayApi.pullBusiness(phone, info.businesses[0].uid).blockingGet())
    }

    /** POSTs JSON to one of the stand-in's own endpoints (placing orders, the courier) and returns the answer. */
    fun post(path: String, json: String = "{}"): String {
        val connection = URL(baseUrl + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write(json.toByteArray()) }
        return connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
    }

    /** Places an order at business b-1 for a customer of this name; returns its order number. */
    fun placeOrder(customer: String, businessUid: String = "b-1"): String {
        val reply = post("stand-in/orders/", """{"business_uid":"$businessUid","customers":{"name":"$customer",""" +
                """"phone":"13912340001","address":"南京东路100号"},"dishes":[{"uid":"d-1","number":2,"spec":"大份"}]}""")
        return Regex("\"order_number\":\"([^\"]+)\"").find(reply)!!.groupValues[1]
    }

    /** Runs the main looper, its clock moving on (layout passes), until the condition holds (network answers arrive on other threads). */
    fun awaitUntil(timeoutMillis: Long = 10000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met within $timeoutMillis ms")
            Thread.sleep(20)
        }
    }
}
