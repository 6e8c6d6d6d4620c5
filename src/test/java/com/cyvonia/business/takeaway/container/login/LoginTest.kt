/*
 * Exercises LoginActivity end to end: password login and the later automatic login, code login
 * with its resend countdown, a first code login that must set a password, password reset and a
 * rejected manager account. Every screen built is recorded in screens so that the @After step can
 * tear it down. Each test types into fields, clicks, then waits for a toast, a dialog or the start
 * of BottomNavigationActivity. After a successful login or a new password, no password may remain
 * in the merchant_sp preferences.
 */
package com.cyvonia.business.takeaway.container.login

import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.container.bottomnavigation.BottomNavigationActivity
import com.cyvonia.business.takeaway.testing.StandInTestRunner
import com.cyvonia.business.takeaway.testing.standInPin
import com.cyvonia.business.takeaway.testing.launchApp
import com.cyvonia.business.takeaway.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(StandInTestRunner::class)
@LazyApplication(LazyLoad.ON)
class LoginTest {
    /**
     * Runs as each test instance is built, before any test method.
     */
    private val app = launchApp()

    private val screens = mutableListOf<ActivityController<LoginActivity>>()

    /**
     * setup drives the activity to resumed, the controller is recorded for teardown, and idling
     * the main looper runs work posted during start-up.
     */
    private fun loginScreen(): LoginActivity =
            Robolectric.buildActivity(LoginActivity::class.java).setup().also { screens.add(it) }.get()
                    .also { ShadowLooper.idleMainLooper() }

    /** Closing the screens detaches their presenters, which ends the code countdowns. */
    @After
    fun closeScreens() = screens.forEach { it.pause().stop().destroy() }

    private fun LoginActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun LoginActivity.click(id: Int) = findViewById<View>(id).performClick()

    private fun LoginActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Typing the code into the password field shows that code mode reuses it. The countdown label
     * on the send button shows that the code request went out.
     */
    private fun LoginActivity.sendPin(phone: String) {
        type(R.id.ilFlId, phone)
        click(R.id.btnFlSendPin)
        waitUntil { text(R.id.btnFlSendPin).startsWith("重新发送(") }
        type(R.id.ilFlPwd, standInPin(phone))
    }

    /** The password is not kept on the device once a login or a new password has gone through. */
    private fun savedPassword() = app.getSharedPreferences("merchant_sp", 0).getString("merchant_pwd", "")

    /**
     * Peeks rather than takes, so the intent stays queued until it is cleared.
     */
    private fun waitForMainScreen() = waitUntil {
        shadowOf(app).peekNextStartedActivity()?.component?.className == BottomNavigationActivity::class.java.name
    }

    @Test
    fun aBlankPasswordSendsNothing() {
        val login = loginScreen()
        login.type(R.id.ilFlId, "13800000001")
        login.click(R.id.btnFlLogin)
        // Runs anything the click posted before asserting that no dialog or screen appeared.
        ShadowLooper.idleMainLooper()

        assertNull(ShadowDialog.getLatestDialog())
        assertNull(shadowOf(app).peekNextStartedActivity())
    }

    @Test
    fun loginByPasswordThenTheSavedTokenLogsInAgainByItself() {
        val login = loginScreen()
        login.type(R.id.ilFlId, "13800000001")
        login.type(R.id.ilFlPwd, "123456")
        login.click(R.id.btnFlLogin)
        waitForMainScreen()
        assertEquals("", savedPassword())
        // Cleared so that the second wait cannot pass on the first login's intent.
        shadowOf(app).clearNextStartedActivities()

        val again = loginScreen()
        // The automatic-login layout is visible as soon as the new screen is set up.
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.flAutoLayout).visibility)
        waitForMainScreen()
    }

    @Test
    fun loginByCodeCountsDownThenOpensTheMainScreen() {
        val login = loginScreen()
        login.click(R.id.btnFlLoginPin)
        login.sendPin("13800000001")
        // The send button stays disabled while the countdown runs.
        assertFalse(login.findViewById<View>(R.id.btnFlSendPin).isEnabled)

        login.click(R.id.btnFlLogin)
        waitForMainScreen()
    }

    @Test
    fun backFromCodeModeThePasswordFieldTakesHiddenText() {
        val login = loginScreen()
        login.click(R.id.btnFlLoginPin)
        login.click(R.id.btnFlLoginPwd)
        // Leaving code mode must restore hidden password input.
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD,
                login.findViewById<EditText>(R.id.ilFlPwd).inputType)
    }

    @Test
    fun aFirstCodeLoginSetsAPasswordOf6To16Characters() {
        val login = loginScreen()
        login.click(R.id.btnFlLoginPin)
        login.sendPin("13800000002")
        login.click(R.id.btnFlLogin)
        // Waits for the set-password form's confirm button to appear.
        waitUntil { login.findViewById<View>(R.id.rcbFlipSure) != null }

        // Five characters is one short of the minimum of 6.
        login.type(R.id.tvFlipPwdEdit, "12345")
        login.click(R.id.rcbFlipSure)
        assertEquals("密码长度错误", ShadowToast.getTextOfLatestToast())
        Thread.sleep(1100)
        // Eight characters falls within 6 to 16, so this attempt goes through.
        login.type(R.id.tvFlipPwdEdit, "abc12345")
        login.click(R.id.rcbFlipSure)
        waitForMainScreen()
        assertEquals("", savedPassword())
    }

    @Test
    fun aForgottenPasswordIsResetWithACode() {
        val login = loginScreen()
        login.click(R.id.tvFlResetPwd)
        // Reset mode relabels the login button.
        assertEquals("确定", login.text(R.id.btnFlLogin))
        login.sendPin("13800000000")
        login.type(R.id.ilFlResetPwd, "123456")
        login.click(R.id.btnFlLogin)

        waitUntil { ShadowToast.getTextOfLatestToast() == "密码已修改" }
    }

    @Test
    fun aManagerOfTwoBusinessesIsTurnedAway() {
        val login = loginScreen()
        login.type(R.id.ilFlId, "13800000009")
        login.type(R.id.ilFlPwd, "123456")
        login.click(R.id.btnFlLogin)

        // Waits up to 15000, longer than the other tests, for the dialog text to match exactly.
        waitUntil(15000) {
            (ShadowDialog.getLatestDialog() as? MaterialDialog)?.contentView?.text.toString() == "店长只能有1家门店的管理权限！（2）"
        }
        assertNull(shadowOf(app).peekNextStartedActivity())
    }
}
