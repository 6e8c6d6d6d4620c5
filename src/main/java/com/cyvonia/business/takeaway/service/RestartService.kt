/*
 * Reopens the app after a delay: each handled intent posts, to the main looper, a launch of the
 * package's launch intent four seconds later.
 */
package com.cyvonia.business.takeaway.service

import android.app.IntentService
import android.content.Intent
import android.os.Handler
import android.os.Looper

/**
 * 延时重新打开应用
 */
class RestartService : IntentService("tinker") {

    override fun onHandleIntent(intent: Intent?) {//该方法执行完   onDestroy
        // Posting instead of waiting lets onHandleIntent return at once, while the launch still
        // runs later on the main thread.
        Handler(Looper.getMainLooper()).postDelayed({
            startActivity(packageManager.getLaunchIntentForPackage("com.cyvonia.business.takeaway"))
        }, 4000L)
    }
}
