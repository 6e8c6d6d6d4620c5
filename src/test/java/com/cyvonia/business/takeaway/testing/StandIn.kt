package com.cyvonia.business.takeaway.testing

import com.cyvonia.business.takeaway.model.Store
import com.cyvonia.business.takeaway.network.TakeawayApi
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL

/**
 * Session and orders for tests run by StandInTestRunner (after launchApp): a manager logged in
 * through the app's own calls, orders placed as a customer's app would and taken to delivered.
 */
object StandIn {
    /** Logs a manager in through the app's own calls and keeps the session as LoginPresenter does. */
    fun login(phone: String = "13800000001", password: String = "123456", businessUid: String = "b-1") {
        Store.Session.setAccountLoginInfo(TakeawayApi.login(true, phone, password, "cid-test").blockingGet())
        val business = TakeawayApi.pullBusiness(phone, businessUid).blockingGet()
        Store.Session.setBusinessList(listOf(business))
        Store.Session.setCurrentBusiness(business)
    }

    /** Places an order as a customer's app would; the server's answer (the order) is returned. */
    fun placeOrder(body: String): JsonObject {
        val connection = URL(System.getProperty("takeaway.server") + "stand-in/orders/").openConnection() as HttpURLConnection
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
        // a shop set to accept orders itself (another test may have set it) skips this step
        if (order.get("status").asString == "wf_business_accept") TakeawayApi.updateOrderStatus(number, "business_accepted").blockingGet()
        TakeawayApi.updateDeliveryPartner(number, "self").blockingGet()
        TakeawayApi.updateOrderStatus(number, "delivering").blockingGet()
        TakeawayApi.updateOrderStatus(number, "delivered").blockingGet()
        return order
    }
}
