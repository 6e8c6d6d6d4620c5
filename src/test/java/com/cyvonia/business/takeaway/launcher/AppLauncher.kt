/*
 * Runs the whole app once under Robolectric against a StandInServer, printing what it shows
 * instead of asserting anything. The nested Runner starts the server while JUnit builds the
 * runner, so the takeaway.server property exists before launchApp creates the application. run
 * grants the host permissions and builds WelcomeActivity, then polls the main looper. On each pass
 * it switches to any activity the app has started and prints the visible texts of that activity
 * and its showing dialogs when they change. visibleTexts walks each view tree depth first, and the
 * last activity's decor view is finally drawn into a PNG.
 */
package com.cyvonia.business.takeaway.launcher

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cyvonia.business.takeaway.container.welcome.WelcomeActivity
import com.cyvonia.business.takeaway.testing.launchApp
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLooper
import server.StandInServer
import java.io.File
import java.io.FileOutputStream

/**
 * The start command (README): starts the stand-in server with its seed data, points the app at it
 * through takeaway.server, and runs the app under Robolectric from MainApplication and
 * WelcomeActivity, following the screens the app opens. It prints the visible texts whenever they
 * change and, once the app settles, draws the screen into target/screen.png. As the host it only
 * mounts external storage and grants the permissions the user would grant.
 *
 *     mvn -B -pl app -am test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(AppLauncher.Runner::class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {

    /** Starts the server before the application is created, as NetworkConfig reads the setting once. */
    class Runner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
        /**
         * The init block runs when JUnit constructs the runner, which happens before Robolectric
         * creates the application for run(), so the property is in place when the app reads it.
         */
        init {
            val server = StandInServer.start(0, null)
            System.setProperty("takeaway.server", server.baseUrl)
            println("Stand-in server: " + server.baseUrl)
        }
    }

    @Test
    fun run() {
        // With LazyApplication ON, the application is created here, after launchApp has cleared
        // LeakCanary's watcher and set the sound lengths.
        val app = launchApp()
        println("Application: " + app.javaClass.name)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION)

        // setup() takes the activity through create, start, resume and visible, so its first
        // screen is laid out before polling starts.
        var activity: Activity = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        var shown = ""
        val startedAt = System.currentTimeMillis()
        // settledAt moves to the time of every change, so the three-second quiet period starts
        // over whenever the screen changes. The first pass always counts as a change, because a
        // line always starts with the class name and so never equals the empty string.
        var settledAt = startedAt
        // Follows the screens the app starts until nothing changes for 3 seconds (at most a minute).
        while (System.currentTimeMillis() - settledAt < 3000 && System.currentTimeMillis() - startedAt < 60000) {
            // Runs queued main-thread work, such as results posted back from background threads,
            // so the screen can update between polls.
            ShadowLooper.idleMainLooper()
            // Robolectric records started activities but does not launch them, so the intent is
            // taken here and its activity is built and set up by hand. Only one intent is taken
            // per pass, so a chain of starts is followed over successive passes.
            shadowOf(app).nextStartedActivity?.let { intent ->
                activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            }
            // Dialogs have their own windows outside the activity's decor view, so the decor views
            // of the dialogs still showing are added as further roots.
            val roots = listOf(activity.window.decorView) + ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!!.decorView }
            // For example, a button reading "Log in" next to an empty field hinted "Phone" gives
            // "LoginActivity: Log in | [Phone]".
            val texts = activity.javaClass.simpleName + ": " + roots.flatMap { visibleTexts(it) }.joinToString(" | ")
            if (texts != shown) {
                println(texts)
                shown = texts
                settledAt = System.currentTimeMillis()
            }
            // The pause lets background threads make progress and keeps the loop from spinning; at
            // 50 ms, three quiet seconds are about 60 unchanged passes.
            Thread.sleep(50)
        }

        val screen = activity.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        val png = File("target/screen.png")
        // The path is relative to the process's working directory. `use` closes the stream even if
        // compress throws.
        FileOutputStream(png).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: " + png.absolutePath)
    }

    /**
     * Texts come in depth-first, child-index order. A hidden view cuts off its whole subtree,
     * because isShown is false when the view or any ancestor is not visible.
     */
    private fun visibleTexts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        // Buttons and EditTexts are TextViews too. A view shows its text when that is not blank,
        // otherwise its hint in square brackets, and views with neither are left out.
        view is TextView && (view.text.isNotBlank() || !view.hint.isNullOrBlank()) ->
            listOf(if (view.text.isNotBlank()) view.text.toString() else "[" + view.hint + "]")
        else -> emptyList()
    }
}
