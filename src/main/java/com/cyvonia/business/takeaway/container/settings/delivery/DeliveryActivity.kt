package com.cyvonia.business.takeaway.container.settings.delivery

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.base.BaseActivity
import com.cyvonia.business.uilib.util.FragmentNavigator

class DeliveryActivity : BaseActivity() {

    private lateinit var deliveryFragment: DeliveryFragment

    companion object Navigator {

        fun start(context: Context?) {
            // A null context makes start do nothing.
            context ?: return
            val starter = Intent(context, DeliveryActivity::class.java)
            context.startActivity(starter)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)
        setupFragment()
    }

    private fun setupFragment() {
        // After recreation, the fragment manager already holds the fragment in contentFrame.
        // Reusing it avoids stacking a second instance. The cast assumes only a DeliveryFragment
        // is placed there.
        var existFragment = supportFragmentManager.findFragmentById(R.id.contentFrame)
        if (existFragment != null) {
            deliveryFragment = existFragment as DeliveryFragment
        } else {
            deliveryFragment = DeliveryFragment.Factory.newInstance()
        }
        FragmentNavigator.addFragment(supportFragmentManager,
            deliveryFragment, R.id.contentFrame,
            addToBackStack = false
        )
    }
}
