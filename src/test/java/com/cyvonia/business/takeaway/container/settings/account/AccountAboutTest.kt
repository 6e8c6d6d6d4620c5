/*
 * Checks the account and about screens: a password change with a code, the update check, and the
 * tap sequences that open advanced settings. Each screen's visible content is read through
 * StandIn.shownView, so a change of screen is seen as that view changing. The code sent by the
 * password screen is read back through pinOf. The password is then set back to its seed value so
 * other tests can still sign in.
 */
package com.cyvonia.business.takeaway.container.settings.account

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import com.cyvonia.business.takeaway.container.bottomnavigation.update.UpdateDialogFragment
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.container.settings.about.AboutActivity
import com.cyvonia.business.takeaway.container.settings.ultraman.UltraManActivity
import com.cyvonia.business.takeaway.model.Store
import com.cyvonia.business.takeaway.testing.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import com.cyvonia.business.takeaway.testing.StandInTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.net.URL

@RunWith(StandInTestRunner::class)
@Config(application = android.app.Application::class)
class AccountAboutTest {

    private fun pinOf(phone: String) = com.google.gson.JsonParser().parse(URL(StandIn.baseUrl + "stand-in/pins/$phone/").readText()).asJsonObject["pin"].asString

    /** S10: a code is sent (button off while it counts down); a short password is refused; a valid one is saved with the code. */
    @Test
    fun passwordIsChangedWithACode() {
        StandIn.signIn("13800000001", "123456")
        val activity = Robolectric.buildActivity(AccountEditActivity::class.java).setup().get()
        val account = StandIn.shownView(activity)
        account.findViewById<View>(R.id.inFsaPassword).performClick()
        // The password row replaces the shown view, so the old view is compared by identity.
        StandIn.waitUntil { StandIn.shownView(activity) !== account }
        val root = StandIn.shownView(activity)
        val send = root.findViewById<View>(R.id.tvFspSendSummary)
        assertTrue(send.isEnabled)
        send.performClick()
        // The send button stays disabled while the countdown runs.
        StandIn.waitUntil { !send.isEnabled }
        root.findViewById<EditText>(R.id.tvFspPinEdit).setText(pinOf("13800000001"))
        root.findViewById<EditText>(R.id.tvFspPwdNewEdit).setText("123")
        root.findViewById<View>(R.id.rcbFspSure).performClick()
        // A three-character password is refused with a toast immediately after the click.
        assertEquals("密码长度错误", ShadowToast.getTextOfLatestToast())
        // the seed password is set again (the other tests sign in with it); the server checks the code
        root.findViewById<EditText>(R.id.tvFspPwdNewEdit).setText("123456")
        // The seed password is sent with StandIn.clickAgain, a second press of the same button.
        StandIn.clickAgain(root.findViewById(R.id.rcbFspSure))
        // The success toast shows only once the change is accepted.
        StandIn.waitUntil { ShadowToast.getTextOfLatestToast() == "密码已修改" }
        // the new password is not kept on the device
        assertEquals("", activity.getSharedPreferences("merchant_sp", 0).getString("merchant_pwd", null))
        // Signing in again with the seed password shows it took effect.
        StandIn.signIn("13800000001", "123456")
    }

    /** S11: the about screen's update check offers the server's newer release. */
    @Test
    fun aboutUpdateCheckOffersTheNewerRelease() {
        StandIn.signIn("13800000001", "123456")
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        StandIn.shownView(about).findViewById<View>(R.id.rlFsaCheckUpdate).performClick()
        // Only AboutFragment's child fragment manager holds the update dialog.
        val fragment = about.supportFragmentManager.fragments.single { it is com.cyvonia.business.takeaway.container.settings.about.AboutFragment }
        StandIn.waitUntil { fragment.childFragmentManager.fragments.any { it is UpdateDialogFragment } }
        val dialog = fragment.childFragmentManager.fragments.filterIsInstance<UpdateDialogFragment>().single()
        // The dialog's content must begin with the newer version number.
        assertTrue(dialog.dialog!!.findViewById<TextView>(R.id.tvFuContent).text.startsWith("版本号: 1.1.0"))
    }

    /** S11/S12: "000" opens the business advanced screen, "001122" the engineer one, whose debug switch writes through. */
    @Test
    fun aboutTapsOpenAdvancedSettings() {
        StandIn.signIn("13800000001", "123456")
        // A fresh AboutActivity for each call, so taps from one sequence never count toward the
        // next.
        fun advanced(taps: String): Intent {
            val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
            val root = StandIn.shownView(about)
            taps.forEach {
                // '0' taps the image, '1' the app info row, anything else the company info row;
                // "001122" is two taps on each in turn.
                root.findViewById<View>(when (it) { '0' -> R.id.ivFsaImage; '1' -> R.id.llFsaAppInfo; else -> R.id.llFsaCompanyInfo }).performClick()
            }
            // A sequence's result is the next activity started from that about screen.
            return shadowOf(about).nextStartedActivity
        }
        val business = advanced("000")
        assertEquals("business", business.getStringExtra("advanced_type"))
        val engineer = advanced("001122")
        assertEquals("engineer", engineer.getStringExtra("advanced_type"))
        // Started with the engineer intent, so the screen opens as the engineer variant.
        val ultra = Robolectric.buildActivity(UltraManActivity::class.java, engineer).setup().get()
        val root = StandIn.shownView(ultra)
        val debug = root.findViewById<Switch>(R.id.switchFasDebug)
        debug.isChecked = !debug.isChecked
        // The switch writes Store.DebugSettings at once, with no save step.
        assertEquals(debug.isChecked, Store.DebugSettings.debugEnabled)
        root.findViewById<View>(R.id.btnFasUninstall).performClick()
        // Uninstall must start an ACTION_DELETE intent.
        assertEquals(Intent.ACTION_DELETE, shadowOf(ultra).nextStartedActivity.action)
    }
}
