/*
 * Hosts one UltraManFragment in the base layout's content frame and passes it the string that
 * startActivity put in the intent. onCreate reads that extra and hands it to loadFragment, which
 * either reuses the fragment already in the frame or builds a new one from the string.
 */
package com.cyvonia.business.takeaway.container.settings.ultraman

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.base.BaseActivity
import com.cyvonia.business.uilib.util.FragmentNavigator

class UltraManActivity : BaseActivity() {

    companion object {
        private const val KEY_ADVANCED_TYPE = "advanced_type"

        fun startActivity(context: Context?, advancedType: String) {
            val intent = Intent(context, UltraManActivity::class.java)
            intent.putExtra(KEY_ADVANCED_TYPE, advancedType)
            // With a null context the intent is built but nothing is started.
            context?.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)

        val advancedType = intent.getStringExtra(KEY_ADVANCED_TYPE)
        loadFragment(advancedType)
    }

    private fun loadFragment(advancedType: String) {
        // Looks in contentFrame first and builds a new fragment from advancedType only when the
        // frame is empty; the cast assumes anything found there is an UltraManFragment.
        val frgRequested = supportFragmentManager
                .findFragmentById(R.id.contentFrame) as UltraManFragment? ?: UltraManFragment.newInstance(advancedType)
        FragmentNavigator.addFragment(supportFragmentManager, frgRequested, R.id.contentFrame, false)
    }

}
