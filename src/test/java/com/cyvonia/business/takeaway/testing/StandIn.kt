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
import server.StandInServer

/**
 * Helpers for the dish tests, which run on StandInTestRunner (it starts the one stand-in server of
 * the run and sets takeaway.server); a server is started here only when none was.
 */
object StandIn {

    val baseUrl: String by lazy {
        System.getProperty("takeaway.server")
                ?: StandInServer.start(0, null).baseUrl.also { System.setProperty("takeaway.server", it) }
    }

    /**
     * For tests run with @Config(application = Application::class): the app's own start (Tinker,
     * push, ring) cannot run here, so the parts the screens read are set as its onCreate sets them.
     */
    fun setUpApplication() {
        val application = RuntimeEnvironment.getApplication()
        val like = TakeawayApplicationLike(application, 7, false, 0L, 0L, Intent())
        TakeawayApplicationLike.Companion::class.java.getDeclaredMethod("setInstance", TakeawayApplicationLike::class.java)
                .apply { isAccessible = true }.invoke(TakeawayApplicationLike.Companion, like)
        ResourceUtils.setResources(application.resources)
        ScreenUtils.setResources(application.resources)
    }

    /** Logs in through the app's API as the seed manager of b-1 and makes b-1 the current business. */
    fun loginManager(phone: String = "13800000001", password: String = "123456") {
        baseUrl
        val login = TakeawayApi.login(true, phone, password, "test-client").blockingGet()
        Store.Session.setAccountLoginInfo(login)
        Store.Session.setBusinessList(login.businesses)
        Store.Session.setCurrentBusiness(TakeawayApi.pullBusiness(login.phoneId, login.businesses[0].uid).blockingGet())
    }

    /** Runs the main looper until condition holds (the app's requests answer on other threads). */
    fun waitUntil(timeoutMillis: Long = 5000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting")
            Thread.sleep(20)
        }
    }
}
