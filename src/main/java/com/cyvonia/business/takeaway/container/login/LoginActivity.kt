/*
 * Hosts the login screen. onCreate sets the shared base layout, then shows a LoginFragment in
 * contentFrame, reusing one the fragment manager already holds or creating a new one, and start
 * launches the activity from any non-null context.
 */
package com.cyvonia.business.takeaway.container.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.base.BaseActivity
import com.cyvonia.business.uilib.util.addFragmentToActivity

class LoginActivity : BaseActivity() {

  private lateinit var mContentFragment: LoginFragment

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_base)
    showContentFragment()
  }

  private fun showContentFragment() {
    // After the activity is recreated, the fragment manager restores the earlier fragment, so
    // looking it up first avoids adding a second copy.
    val fragment = supportFragmentManager.findFragmentById(R.id.contentFrame) as LoginFragment?
    mContentFragment = fragment ?: LoginFragment.newInstance()

    addFragmentToActivity(supportFragmentManager, mContentFragment, R.id.contentFrame, false)
  }

  companion object {
    fun start(context: Context?) {
      if (context != null) {
        context.startActivity(Intent(context, LoginActivity::class.java))
      }
    }
  }

}
