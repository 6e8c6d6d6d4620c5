/*
 * Starts the app and its welcome activity. The first test mounts external storage and grants the
 * permissions up front. It then waits for the welcome screen to start LoginActivity and checks the
 * init summary, the bold font file and a loaded typeface. The second test lets the activity
 * request its permissions, answers each one as denied through onRequestPermissionsResult and
 * expects the settings dialog.
 */
package com.cyvonia.business.takeaway.container.welcome

import android.Manifest
import android.content.pm.PackageManager
import android.os.Environment
import android.os.Looper
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.cyvonia.business.takeaway.MainApplication
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.TakeawayApplicationLike
import com.cyvonia.business.takeaway.container.login.LoginActivity
import com.cyvonia.business.takeaway.model.Store
import com.cyvonia.business.takeaway.testing.StandInTestRunner
import com.cyvonia.business.takeaway.testing.launchApp
import com.cyvonia.business.takeaway.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

@RunWith(StandInTestRunner::class)
@LazyApplication(LazyLoad.ON)
class WelcomeTest {

    @Test
    fun theAppStartsAndWelcomeDownloadsTheFontsThenOpensLogin() {
        val app = launchApp()
        assertTrue(app is MainApplication)
        assertTrue(TakeawayApplicationLike.wasCreated())
        // Storage state and permissions are set before setup(), so the activity finds them in
        // place when it starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION)

        val activity = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        // Waits until welcome starts the next activity. peek leaves the intent for the assertion
        // below to take.
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }

        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertEquals("初始化完成", activity.findViewById<TextView>(R.id.tvFwInitSummary).text.toString())
        // File.length() is 0 for a missing file, so this checks that the font exists and is not
        // empty.
        assertTrue(File(Environment.getExternalStorageDirectory(), "cyvonia_takeaway/font_bold.TTF").length() > 0)
        assertNotNull(Store.Font.getTypeface(Store.Font.Style.NotBold))
    }

    @Test
    fun aDeniedPermissionShowsTheSettingsDialog() {
        launchApp()
        val activity = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        // Idling runs the activity's queued work, so lastRequestedPermission is set before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        val request = shadowOf(activity).lastRequestedPermission

        // Replies with the same request code and permissions, each answered PERMISSION_DENIED in
        // an array of matching size.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })

        // The cast fails if the latest dialog is not a MaterialDialog.
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertTrue(dialog.isShowing)
        assertEquals("去设置", dialog.getActionButton(DialogAction.POSITIVE).text.toString())
    }
}
