/*
 * Hosts the about screen: the activity inflates a generic container layout and places an
 * AboutFragment in its contentFrame. start is the entry point other screens use to open it.
 */
package com.cyvonia.business.takeaway.container.settings.about

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.base.BaseActivity
import com.cyvonia.business.uilib.util.FragmentNavigator

class AboutActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)
        initFragment()
    }

    private fun initFragment() {
        // After recreation the fragment manager may already hold the fragment in contentFrame.
        // Looking it up first means a new AboutFragment is created only when none is found.
        val fragment: AboutFragment = supportFragmentManager.findFragmentById(R.id.contentFrame) as AboutFragment?
            ?: AboutFragment.newInstance()
        FragmentNavigator.addFragment(supportFragmentManager, fragment, R.id.contentFrame, false)
    }

    companion object {
        fun start(context: Context?) {
            val intent = Intent(context, AboutActivity::class.java)
            context?.startActivity(intent)
        }
    }
}
