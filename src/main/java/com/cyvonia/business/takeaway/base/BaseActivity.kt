/*
 * Base for the app's activities. It routes back presses through the fragments that opt in, and it
 * keeps one loading dialog per activity that is dismissed when the activity is destroyed.
 */
package com.cyvonia.business.takeaway.base

import android.support.v7.app.AppCompatActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.cyvonia.business.uilib.util.DialogUtils

/**
 * Base activity of every screen. Back presses go to the fragments first (BaseFragmentSimple is a
 * BackPressedHandler); callSuperOnBackPressed skips them.
 */
open class BaseActivity : AppCompatActivity() {

    /**
     * A fragment that takes the back press before its host activity. Returns true when it consumed
     * the press.
     */
    interface BackPressedHandler {
        fun handleBackPressed(): Boolean
    }

    /**
     * Null until the first setupDialog call.
     */
    private var loadingDialog: MaterialDialog? = null

    override fun onDestroy() {
        super.onDestroy()
        // Runs on every destroy, whether or not setupDialog was ever called.
        DialogUtils.dismissDialog(loadingDialog)
    }

    override fun onBackPressed() {
        // The last added fragment is asked first, and the search stops at the first one that
        // handles the press.
        val handled = supportFragmentManager.fragments.reversed()
                .firstOrNull { it is BackPressedHandler && it.handleBackPressed() } != null
        if (!handled) {
            super.onBackPressed()
        }
    }

    /**
     * Pops the back stack or finishes, without asking the fragments again. Fragments call this
     * from their own handleBackPressed through closeHostActivity.
     */
    fun callSuperOnBackPressed() {
        // Calls the framework directly and bypasses the override above. A fragment that calls this
        // from handleBackPressed therefore does not start the fragment search again.
        super.onBackPressed()
    }

    /**
     * Shows the loading dialog (not cancelable), titled msg when hasMsg. It stays until the activity
     * is destroyed.
     */
    fun setupDialog(hasMsg: Boolean = false, msg: String = "") {
        // msg is ignored unless hasMsg is true, so a plain setupDialog() shows the default loading
        // title.
        val title = if (hasMsg) msg else "正在加载"
        // the loading dialog is created once and reused
        val dialog = loadingDialog ?: DialogUtils.showConfirmDialog(this, title).also { loadingDialog = it }
        // setTitle also runs when the dialog is reused, so a second call with another msg retitles
        // the existing dialog.
        dialog.setTitle(title)
        dialog.show()
    }
}
