/*
 * Sets up the test JVM around one StandInServer and provides steps that tests repeat. These
 * include launching the application, logging in through the login screen, laying views out,
 * pulling a list to refresh, polling the main looper and reading SMS pins from the server. The
 * companion builds a seed from the default one plus an extra manager and starts the server lazily,
 * once per JVM. Every runner touches it in init, so the property exists before any test's
 * application is created.
 */
package com.cyvonia.business.takeaway.testing

import android.app.Application
import android.os.Looper
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.widget.EditText
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.container.bottomnavigation.BottomNavigationActivity
import com.cyvonia.business.takeaway.container.login.LoginActivity
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.runners.model.InitializationError
import com.squareup.leakcanary.internal.LeakCanaryInternals
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.util.ReflectionHelpers
import server.StandInServer
import java.io.File
import java.net.URL

/**
 * Runs a test class under Robolectric against the one stand-in server of this JVM. The server is
 * started here, outside the sandbox and before the application is created, because NetworkConfig
 * reads takeaway.server once, when the application first touches it. Its seed is the default one
 * plus a manager of two businesses (13800000009, password 123456).
 */
class StandInTestRunner @Throws(InitializationError::class) constructor(testClass: Class<*>) :
        RobolectricTestRunner(testClass) {

    companion object {
        /**
         * by lazy makes the seeding and the start happen once, on the first runner constructed,
         * however many test classes use this runner.
         */
        private val server: StandInServer by lazy {
            val seedDir = File("target/stand-in-seed").apply { mkdirs() }
            // The default seed is found whether the build runs from the project root or from the
            // module directory; first() throws if neither exists.
            val defaultDir = listOf(File("stubs/server"), File("../stubs/server")).first { it.isDirectory }
            val seed = JsonParser().parse(File(defaultDir, "seed.json").readText()).asJsonObject
            // The extra manager is added to the parsed copy's managers array; the default seed
            // file itself is never written.
            seed.getAsJsonArray("managers").add(JsonParser().parse(
                    """{"phone": "13800000009", "password": "123456", "init_password": false, "business_groups": [], "businesses": ["b-1", "b-2"]}"""))
            File(seedDir, "seed.json").writeText(seed.toString())
            // The fonts are copied next to the new seed, overwriting copies from earlier runs, and
            // the server is given the new seed's path.
            listOf("font.TTF", "font_bold.TTF").forEach { File(defaultDir, it).copyTo(File(seedDir, it), true) }
            StandInServer.start(0, File(seedDir, "seed.json").path).also {
                System.setProperty("takeaway.server", it.baseUrl)
            }
        }
    }

    init {
        // Reading the property is what triggers the lazy start.
        server
    }
}

/**
 * Creates the application, as a device does at each launch (the tests run with LazyApplication ON).
 * Robolectric makes a new application for every test in one class loader, so LeakCanary's watcher,
 * installed once per process, is cleared first; and its MediaPlayer, which loads no sound, is told
 * each sound's length.
 */
fun launchApp(): Application {
    LeakCanaryInternals.installedRefWatcher = null
    // Every sound reports a length of 1000 ms and no preparation delay.
    ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
    return RuntimeEnvironment.getApplication()
}

/** Logs the seed manager of b-1 in through the login screen and opens the main screen that it starts. */
fun loginToMainScreen(): BottomNavigationActivity {
    val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    // Idling lets the login screen finish its start-up work before the fields are filled.
    ShadowLooper.idleMainLooper()
    login.findViewById<EditText>(R.id.ilFlId).setText("13800000001")
    login.findViewById<EditText>(R.id.ilFlPwd).setText("123456")
    login.findViewById<View>(R.id.btnFlLogin).performClick()
    val app = RuntimeEnvironment.getApplication()
    // The login request runs off the main thread, so polling until an activity start is queued
    // waits for its reply and for the screen's reaction to it.
    waitUntil { shadowOf(app).peekNextStartedActivity() != null }
    // nextStartedActivity removes the intent that the peek above only looked at.
    val intent = shadowOf(app).nextStartedActivity
    assertEquals(BottomNavigationActivity::class.java.name, intent.component!!.className)
    // The main screen is built with the same intent, so it receives whatever extras the login
    // screen passed.
    return Robolectric.buildActivity(BottomNavigationActivity::class.java, intent).setup().get()
}

/** Measures and lays the view out at exactly width by height, as a screen of that size would. */
fun View.layoutAt(width: Int, height: Int) {
    // EXACTLY specs force this size whatever the view's layout parameters ask for.
    measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
    layout(0, 0, width, height)
}

/** What a pull on the list calls: its refresh listener. */
fun SwipeRefreshLayout.pullDown() = ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(this, "mListener").onRefresh()

/** Runs the main looper until condition holds, while the app's background threads do their work. */
fun waitUntil(timeoutMillis: Long = 10000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        // Throwing an AssertionError makes a timeout fail the test with this message.
        if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMillis ms")
        Thread.sleep(20)
    }
}

/** The SMS code the stand-in server last sent to phone. */
fun standInPin(phone: String): String {
    // The path is appended straight to the base URL, as StandIn.post does.
    val reply = URL(System.getProperty("takeaway.server") + "stand-in/pins/$phone/").readText()
    return (JsonParser().parse(reply) as JsonObject).get("pin").asString
}
