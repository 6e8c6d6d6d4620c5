/*
 * Hosts a RadioFragment in the base layout. start() puts the switch type and the current choice
 * into the intent. onCreate reads them back and hands them to the fragment it adds to
 * contentFrame.
 */
package com.cyvonia.business.takeaway.container.settings.radio

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.base.BaseActivity
import com.cyvonia.business.uilib.util.FragmentNavigator

class RadioActivity : BaseActivity() {
  private lateinit var mRadioFragment: RadioFragment

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_base)
    // A missing switch_type falls back to 0.
    val switchType = intent.getIntExtra("switch_type", 0)
    val defaultChoice = intent.getStringExtra("default_choice")
    initFragment(switchType, defaultChoice)
  }

  private fun initFragment(switchType: Int, defaultChoice: String) {
    val fragment = supportFragmentManager.findFragmentById(R.id.contentFrame)

    // A fragment already in contentFrame is reused, so a recreated activity does not build a
    // second one. Only a new fragment receives the values from the intent.
    mRadioFragment = fragment as RadioFragment? ?: RadioFragment.create(switchType, defaultChoice)

    FragmentNavigator.addFragment(supportFragmentManager, mRadioFragment, R.id.contentFrame, false)
  }

  /**
   * 入口
   */
  companion object RadioNavigator {
    fun start(context: Context?, switchType: Int, switchChoice: String) {
      val intent = Intent(context, RadioActivity::class.java)
      intent.putExtra("switch_type", switchType)
      intent.putExtra("default_choice", switchChoice)
      // With a null context, the safe call skips startActivity, so nothing opens.
      context?.startActivity(intent)
    }
  }
}
