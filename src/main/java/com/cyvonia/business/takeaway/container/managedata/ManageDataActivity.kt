/*
 * Hosts one ManageDataFragment in contentFrame: start launches this activity by explicit intent,
 * and onCreate sets the activity_base layout, then places the fragment.
 */
package com.cyvonia.business.takeaway.container.managedata

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.base.BaseActivity
import com.cyvonia.business.uilib.util.FragmentNavigator

class ManageDataActivity : BaseActivity() {
    companion object {
        fun start(context: Context) {
            val intent = Intent(context, ManageDataActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)
        showContentFragment()
    }

    private fun showContentFragment() {
        // A fragment the manager restored after recreation is reused, otherwise a new one is made;
        // the cast throws if another fragment type occupies contentFrame.
        val fragment = supportFragmentManager.findFragmentById(R.id.contentFrame)
                as ManageDataFragment? ?: ManageDataFragment.newInstance()

        FragmentNavigator.addFragment(
                supportFragmentManager, fragment, R.id.contentFrame,
                addToBackStack = false
        )
    }
}
