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
        // After recreation, the fragment manager has already restored contentFrame: this screen,
        // or the partners or editor screen over it, with its back stack. Nothing is added then,
        // so no second instance is stacked and the screen on top stays.
        var existFragment = supportFragmentManager.findFragmentById(R.id.contentFrame)
        if (existFragment != null) {
            return
        } else {
            deliveryFragment = DeliveryFragment.Factory.newInstance()
        }
        FragmentNavigator.addFragment(supportFragmentManager,
            deliveryFragment, R.id.contentFrame,
            addToBackStack = false
        )
    }
}
