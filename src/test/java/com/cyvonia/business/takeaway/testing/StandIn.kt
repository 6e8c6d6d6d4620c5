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
import com.igexin.sdk.PushManager
import kotlin.properties.ReadWriteProperty
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Settings tests' helpers. The stand-in server is the one StandInTestRunner starts for the whole
 * JVM (NetworkConfig reads takeaway.server only once); started here only if no runner did.
 */
object StandIn {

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
        val field = TakeawayApplicationLike::class.java.getDeclaredField("instance\$delegate").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        (field.get(null) as ReadWriteProperty<Any?, TakeawayApplicationLike>).setValue(null, TakeawayApplicationLike.Companion::instance, like)
        ResourceUtils.setResources(application.resources)
        ScreenUtils.setResources(application.resources)
    }

    /** Signs in as the login screen does (password login, then the account's businesses) and fills Store.Session. */
    fun signIn(phone: String, password: String) {
        baseUrl
        startApp()
        val pushId = PushManager.getInstance().getClientid(RuntimeEnvironment.getApplication()) ?: "test-client"
        val account = TakeawayApi.login(true, phone, password, pushId).blockingGet()
        Store.Session.setAccountLoginInfo(account)
        Store.Session.setCurrentBusiness(null)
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
    fun waitUntil(timeoutMillis: Long = 10000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMillis ms")
            Thread.sleep(20)
        }
    }

    /** The view of the screen the activity shows last (the fragments switched in on top of each other). */
    fun shownView(activity: FragmentActivity): android.view.View {
        // headless fragments (the image loader's) have no view
        waitUntil { activity.supportFragmentManager.fragments.any { it.view != null && !it.isHidden } }
        return activity.supportFragmentManager.fragments.last { it.view != null && !it.isHidden }.view!!
    }

    /** Taps a view again after the app's one-second click throttle has passed. */
    fun clickAgain(view: android.view.View) {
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
        shadowOf(Looper.getMainLooper()).idle()
        return fragment
    }
}
