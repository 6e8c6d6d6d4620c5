/*
 * Drives the app's network layer (TakeawayApi, StoreSettingsApi, NetworkConfig) against the
 * StandInServer. It covers login, patching a business setting, moving an order between statuses,
 * logging in again on an expired token, error messages and a file download. Every test launches
 * the app first so that preferences and the push id exist. Calls that return Rx types are read
 * with blockingGet. Calls that report to a BaseView are watched through RecordingView, and
 * awaitMain idles the main looper until a success callback or an error arrives.
 */
package com.cyvonia.business.takeaway.network

import android.content.Context
import android.os.Environment
import android.os.Looper
import com.cyvonia.business.takeaway.base.BaseView
import com.cyvonia.business.takeaway.model.Store
import com.cyvonia.business.takeaway.model.info.AccountLoginInfo
import com.cyvonia.business.takeaway.testing.StandInTestRunner
import com.cyvonia.business.takeaway.testing.launchApp
import com.cyvonia.business.takeaway.tool.PreferenceDelegate
import com.cyvonia.business.takeaway.tool.PushHelper
import com.cyvonia.business.takeaway.tool.retryOnError
import com.cyvonia.business.uilib.util.StringHelper
import com.cyvonia.business.uilib.util.ZHException
import io.reactivex.disposables.CompositeDisposable
import okhttp3.ResponseBody
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

/**
 * The network layer against the stand-in server (stubs/server), reached through the
 * takeaway.server setting.
 */
@RunWith(StandInTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class NetworkLayerTest {

    companion object {
        private const val MANAGER = "13800000001"
        private const val PASSWORD = "123456"
    }

    /** Keeps what the layer hands to its view. */
    private class RecordingView : BaseView<Any> {
        /**
         * Only the throwable given to showThrowableError is kept and the other callbacks do
         * nothing, so a test sees a failure only through this field.
         */
        var error: Throwable? = null
        override fun showResponseError(code: Int?, error: String, errorTitle: String, show: Boolean) {}
        override fun showToast(error: String) {}
        override fun showThrowableError(throwable: Throwable, show: Boolean, errorTitle: String,
                                        message: String?, msg: String?, errorMsg: String?,
                                        errMsg: String?, defaultMessage: String?, errorHint: String?) {
            error = throwable
        }
        override fun setLoading(b: Boolean) {}
        override fun setLoadingIndicator(show: Boolean, message: String?) {}
        override fun setNetworkErrorVisible(visible: Boolean) {}
        override fun setEmptyState(empty: Boolean) {}
        /**
         * Hands back the application, so layer code that needs a Context from its view gets a real
         * one.
         */
        override fun getContext(): Context? = RuntimeEnvironment.getApplication()
    }

    /** The app starts as on a device; preferences and the push id are read through it. */
    @Before
    fun startApp() {
        launchApp()
    }

    private fun login(): AccountLoginInfo {
        // The push id must already be set by the app's start; the !! fails the test here if it is
        // not.
        val info = TakeawayApi.login(true, MANAGER, PASSWORD, PushHelper.pushId!!).blockingGet()
        Store.Session.accountLoginInfo = info
        // The first business of the account is fetched in full and made current; the auto-accept
        // test reads and checks currentBusiness.
        Store.Session.setCurrentBusiness(TakeawayApi.pullBusiness(info.phoneId, info.businesses[0].uid).blockingGet())
        return info
    }

    /** Runs the main looper until the condition holds; the requests themselves run on io threads. */
    private fun awaitMain(done: () -> Boolean) {
        // A ten-second limit. When it passes, the loop just ends and the test's assertions report
        // whatever state was reached.
        val end = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < end) {
            // Results from the io threads are posted to the main looper, so they only run when it
            // is idled here.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun loginBringsBackTheManagersAccount() {
        val info = TakeawayApi.login(true, MANAGER, PASSWORD, PushHelper.pushId!!).blockingGet()
        assertEquals(MANAGER, info.phoneId)
        assertEquals(listOf("b-1"), info.businesses.map { it.uid })
        assertNotEquals("", info.jwtToken)
    }

    @Test
    fun autoAcceptChangeIsPatchedAndBecomesTheCurrentBusiness() {
        login()
        // Flipping whatever value is there keeps the test valid whichever value an earlier test
        // left.
        val before = Store.Session.currentBusiness.enableAutoAccept
        val view = RecordingView()
        var updated = false
        StoreSettingsApi.updateAutoAccept(view, CompositeDisposable(), !before, onUpdateSuccess = { updated = true })
        // Waiting for either outcome lets a failure show up through view.error rather than as a
        // silent timeout.
        awaitMain { updated || view.error != null }
        assertEquals(null, view.error)
        assertEquals(!before, Store.Session.currentBusiness.enableAutoAccept)
        // Reading back from the server checks that the change reached it, not only the local
        // session.
        assertEquals(!before, TakeawayApi.pullBusiness(MANAGER, "b-1").blockingGet().enableAutoAccept)
    }

    @Test
    fun acceptedOrderMovesToTheDeliveryList() {
        login()
        // Takes the first order waiting for the business to accept; first() throws if that feed is
        // empty.
        val order = TakeawayApi.getOrderFeed("wf_business_accept", null, null).blockingGet().data!!.first()
        TakeawayApi.updateOrderStatus(order.orderNumber, "business_accepted").blockingGet()
        val accepted = TakeawayApi.getOrderFeed("wf_deliver_all", null, null).blockingGet().data!!
                .single { it.orderNumber == order.orderNumber }
        // Once accepted, the order is listed in the wf_deliver_all feed with status wf_deliver and
        // an acceptedAt time.
        assertEquals("wf_deliver", accepted.status)
        assertNotNull(accepted.acceptedAt)
    }

    @Test
    fun expiredTokenLogsInAgainWithTheSavedPassword() {
        val info = login()
        // These local delegated properties write straight to the app's preferences under these
        // keys; the password is stored base64-encoded.
        var savedPassword by PreferenceDelegate("merchant_pwd", "")
        var savedPhone by PreferenceDelegate("phone_id", "")
        savedPassword = StringHelper.base64Encode(PASSWORD)
        savedPhone = MANAGER
        // copy keeps every field except the token, so only the token is invalid on the next
        // request.
        Store.Session.accountLoginInfo = info.copy(jwtToken = "expired")
        // The first call is expected to fail on the expired token. retryOnError then lets it
        // succeed, and the session is expected to end up with a new token, as the next assertion
        // checks.
        val business = TakeawayApi.pullBusiness(MANAGER, "b-1").retryOnError().blockingGet()
        assertEquals("b-1", business.uid)
        assertNotEquals("expired", Store.Session.accountLoginInfo.jwtToken)
    }

    @Test
    fun serverMessageOfARefusedPasswordChangeReachesTheView() {
        val view = RecordingView()
        StoreSettingsApi.changePassword(view, MANAGER, "000000", "abcdef", CompositeDisposable())
        awaitMain { view.error != null }
        // The cast fails the test if any throwable other than a ZHException arrives; errMsg
        // carries the server's message text.
        assertEquals("验证码错误或已过期", (view.error as ZHException).errMsg)
    }

    @Test
    fun anErrorWithoutAMessageReadsAsUnknown() {
        // A null message with status 400 gives the fixed unknown-error text.
        assertEquals("未知异常", NetworkConfig.getErrorMessage(400, null))
    }

    /** A download whose length the server does not give is written whole. */
    @Test
    fun aDownloadOfUnknownLengthIsWrittenWhole() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // Byte values wrap past 127, but only the written length is checked, not the content.
        val bytes = ByteArray(10000) { it.toByte() }
        var done = false
        // Passing -1 as the length marks it unknown, so the total cannot be known in advance. Only
        // the last callback is used, and the test treats it as completion.
        NetworkConfig.downloadFile(ResponseBody.create(null, -1L, Buffer().write(bytes)), "unknown.bin", {}, {}, {}, { done = true })
        awaitMain { done }
        // The file is written to the cyvonia_takeaway folder of external storage, which is why
        // storage is mounted first.
        assertEquals(10000L, File(Environment.getExternalStorageDirectory(), "cyvonia_takeaway/unknown.bin").length())
    }
}
