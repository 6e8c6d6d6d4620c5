/*
 * Shared helpers for screen tests. They reach the StandInServer, do the part of the app's start
 * the screens rely on, sign a manager in, place and advance orders, and drive the main looper.
 * baseUrl is read before any login so that takeaway.server is set before NetworkConfig reads it.
 * startApp then registers a TakeawayApplicationLike and the resources the UI utilities read. The
 * sign-in helpers call TakeawayApi directly and fill Store.Session, which the screens read. The
 * order helpers post to the server's own endpoints and move orders on through the app's status
 * calls.
 */
package com.cyvonia.business.takeaway.testing

import android.content.Intent
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import com.cyvonia.business.takeaway.model.Store
import com.cyvonia.business.takeaway.model.info.BusinessInfo
import com.cyvonia.business.takeaway.network.StoreSettingsApi
import com.cyvonia.business.takeaway.network.TakeawayApi
import com.cyvonia.business.takeaway.TakeawayApplicationLike
import com.cyvonia.business.uilib.util.ResourceUtils
import com.cyvonia.business.uilib.util.ScreenUtils
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.igexin.sdk.PushManager
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import kotlin.properties.ReadWriteProperty
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Helpers of the screen tests (settings, dishes, finance). The stand-in server is the one
 * StandInTestRunner starts for the whole JVM (NetworkConfig reads takeaway.server only once);
 * started here only if no runner did.
 */
object StandIn {

    /**
     * Synchronized, so two threads asking at once start at most one server; a property already
     * set, by a runner or an earlier call, is reused.
     */
    val baseUrl: String
        @Synchronized get() = System.getProperty("takeaway.server")
                ?: server.StandInServer.start(0, null).baseUrl.also { System.setProperty("takeaway.server", it) }

    /**
     * The app's own start (Tinker, Bugly, LeakCanary) cannot run on the JVM, so tests run with a plain
     * Application and this joins the part of TakeawayApplicationLike.onCreate the screens need.
     */
    fun startApp() {
        val application = RuntimeEnvironment.getApplication()
        val like = TakeawayApplicationLike(application, 7, false, 0L, 0L, Intent())
        // instance is a delegated property, so its backing field instance$delegate is reached by
        // reflection. setValue stores like as the value TakeawayApplicationLike.instance returns
        // from then on.
        val field = TakeawayApplicationLike::class.java.getDeclaredField("instance\$delegate").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        (field.get(null) as ReadWriteProperty<Any?, TakeawayApplicationLike>).setValue(null, TakeawayApplicationLike.Companion::instance, like)
        // ResourceUtils and ScreenUtils read from the resources handed over here, so these must be
        // set before a screen that uses them is created.
        ResourceUtils.setResources(application.resources)
        ScreenUtils.setResources(application.resources)
    }

    /** For the dish tests, run with @Config(application = Application::class). */
    fun setUpApplication() = startApp()

    /** Signs in as the login screen does (password login, then the account's businesses) and fills Store.Session. */
    fun signIn(phone: String, password: String) {
        // Read only for its effect: it makes sure a server exists and the property is set before
        // the API is first used.
        baseUrl
        startApp()
        // A fixed client id is used when the push SDK returns null.
        val pushId = PushManager.getInstance().getClientid(RuntimeEnvironment.getApplication()) ?: "test-client"
        val account = TakeawayApi.login(true, phone, password, pushId).blockingGet()
        Store.Session.setAccountLoginInfo(account)
        Store.Session.setCurrentBusiness(null)
        // A boss's businesses come from pullManagerBusinessInfo, and one becomes current only when
        // the session then holds a single business; otherwise the boss stays on the whole group.
        // Any other account takes its list from the login reply, and the first business becomes
        // current.
        if (account.isBoss) {
            val result = StoreSettingsApi.pullManagerBusinessInfo(phone).blockingGet()
            if (Store.Session.hasSingleBusiness()) Store.Session.setCurrentBusiness(result as BusinessInfo)
        } else {
            Store.Session.setBusinessList(account.businesses)
            Store.Session.setCurrentBusiness(TakeawayApi.pullBusiness(phone, account.businesses[0].uid).blockingGet())
        }
    }

    /** The business as the server holds it now. */
    fun business(uid: String): BusinessInfo = TakeawayApi.pullBusiness(Store.Session.accountLoginInfo.phoneId, uid).blockingGet()

    /** Runs the main looper until the condition holds (requests finish on io threads). */
    fun waitUntil(timeoutMillis: Long = 10000, condition: () -> Boolean) =
            com.cyvonia.business.takeaway.testing.waitUntil(timeoutMillis, condition)

    /** The view of the screen the activity shows last (the fragments switched in on top of each other). */
    fun shownView(activity: FragmentActivity): android.view.View {
        // headless fragments (the image loader's) have no view
        waitUntil { activity.supportFragmentManager.fragments.any { it.view != null && !it.isHidden } }
        // The most recently added fragment with a visible view is chosen, because the screens are
        // stacked rather than replaced.
        return activity.supportFragmentManager.fragments.last { it.view != null && !it.isHidden }.view!!
    }

    /** Taps a view again after the app's one-second click throttle has passed. */
    fun clickAgain(view: android.view.View) {
        // A click within a second of the previous one is ignored, so 1.1 s of real time passes
        // first.
        Thread.sleep(1100)
        view.performClick()
    }

    /** The text of the last dialog shown (MaterialDialog content), or null. */
    fun lastDialogText(): String? =
            (org.robolectric.shadows.ShadowDialog.getLatestDialog() as? com.afollestad.materialdialogs.MaterialDialog)?.contentView?.text?.toString()

    /** Hosts a fragment in a plain activity, as the app's activities put theirs into their content frame. */
    fun <T : Fragment> host(fragment: T): T {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // Idling runs whatever the fragment posted to the main looper while starting.
        shadowOf(Looper.getMainLooper()).idle()
        return fragment
    }

    /** Logs in through the app's API as the seed manager of b-1 and makes b-1 the current business. */
    fun loginManager(phone: String = "13800000001", password: String = "123456") {
        baseUrl
        startApp()
        val login = TakeawayApi.login(true, phone, password, "test-client").blockingGet()
        Store.Session.setAccountLoginInfo(login)
        // The whole list from the login reply is stored, then its first entry is fetched in full
        // and made current.
        Store.Session.setBusinessList(login.businesses)
        Store.Session.setCurrentBusiness(TakeawayApi.pullBusiness(login.phoneId, login.businesses[0].uid).blockingGet())
    }

    /** Logs a manager in through the app's own calls and keeps the session as LoginPresenter does. */
    fun login(phone: String = "13800000001", password: String = "123456", businessUid: String = "b-1") {
        // Unlike loginManager, this neither reads baseUrl nor calls startApp, so the server and
        // the app must already be set up. The stored business list holds only the one business
        // fetched.
        Store.Session.setAccountLoginInfo(TakeawayApi.login(true, phone, password, "cid-test").blockingGet())
        val business = TakeawayApi.pullBusiness(phone, businessUid).blockingGet()
        Store.Session.setBusinessList(listOf(business))
        Store.Session.setCurrentBusiness(business)
    }

    /** Places an order as a customer's app would; the server's answer (the order) is returned. */
    fun placeOrder(body: String): JsonObject = JsonParser().parse(post("stand-in/orders/", body)).asJsonObject

    /** Places an order and takes it, through the app's calls, to delivered by the shop itself. */
    fun placeDeliveredOrder(body: String): JsonObject {
        val order = placeOrder(body)
        val number = order.get("order_number").asString
        // a shop set to accept orders itself (another test may have set it) skips this step
        if (order.get("status").asString == "wf_business_accept") TakeawayApi.updateOrderStatus(number, "business_accepted").blockingGet()
        // Each blockingGet finishes one change before the next is sent, so the order moves through
        // the statuses in this sequence.
        TakeawayApi.updateDeliveryPartner(number, "self").blockingGet()
        TakeawayApi.updateOrderStatus(number, "delivering").blockingGet()
        TakeawayApi.updateOrderStatus(number, "delivered").blockingGet()
        return order
    }

    /** POSTs JSON to one of the stand-in's own endpoints (placing orders, the courier) and returns the answer. */
    fun post(path: String, json: String = "{}"): String {
        // A plain HttpURLConnection is used instead of the app's API, because these endpoints
        // belong to the server alone.
        val connection = URL(baseUrl + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        // toByteArray encodes UTF-8, the same charset the reply is decoded with. Reading
        // inputStream completes the request, and a reply with an error status makes it throw an
        // IOException.
        connection.outputStream.use { it.write(json.toByteArray()) }
        return connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
    }

    /** Places an order at business b-1 for a customer of this name; returns its order number. */
    fun placeOrderFor(customer: String, businessUid: String = "b-1"): String {
        // The customer name goes into the JSON unescaped, so it must not contain quotes or
        // backslashes; the order is for two of dish d-1.
        return placeOrder("""{"business_uid":"$businessUid","customers":{"name":"$customer",""" +
                """"phone":"13912340001","address":"南京东路100号"},"dishes":[{"uid":"d-1","number":2,"spec":"大份"}]}""").get("order_number").asString
    }

    /** Runs the main looper, its clock moving on (layout passes), until the condition holds (network answers arrive on other threads). */
    fun awaitUntil(timeoutMillis: Long = 10000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (true) {
            // idleFor moves the looper's clock on by 20 ms as well as running due tasks, so
            // delayed posts and layout passes fire; waitUntil's idle() runs only what is already
            // due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            // The condition is checked before the deadline, so a condition that holds on the last
            // pass still counts.
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met within $timeoutMillis ms")
            Thread.sleep(20)
        }
    }
}
