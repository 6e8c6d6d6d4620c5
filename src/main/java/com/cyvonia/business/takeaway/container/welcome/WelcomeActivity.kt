/*
 * Hosts the welcome screen: onCreate sets the shared base layout, then places a WelcomeFragment in
 * its content frame and switches the window to full screen.
 */
package com.cyvonia.business.takeaway.container.welcome

import android.os.Bundle
import android.view.WindowManager
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.base.BaseActivity
import com.cyvonia.business.uilib.util.addFragment

class WelcomeActivity : BaseActivity() {
    private lateinit var contentFragment: WelcomeFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)
        initFragment()
    }

    private fun initFragment() {
        // Reuses a fragment already in contentFrame, such as one restored from saved state, and
        // builds a new one only when none is there.
        contentFragment = supportFragmentManager.findFragmentById(R.id.contentFrame) as WelcomeFragment?
                ?: WelcomeFragment.create()
        addFragment(
                fragmentManager = supportFragmentManager,
                fragment = contentFragment,
                containerResId = R.id.contentFrame,
                addToBackStack = false
        )

        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }
}
