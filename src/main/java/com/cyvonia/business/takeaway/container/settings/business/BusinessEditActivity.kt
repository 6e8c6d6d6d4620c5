/*
 * Opens the shop information edit screen: the companion start helper launches this activity,
 * onCreate sets the shared base layout, and then the edit fragment is placed in its content frame.
 */
package com.cyvonia.business.takeaway.container.settings.business

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.base.BaseActivity
import com.cyvonia.business.uilib.util.FragmentNavigator

/**
 *
 * @Description:     店铺信息修改
 */
class BusinessEditActivity : BaseActivity() {

    companion object {
        /**
         * Does nothing when the context is null.
         */
        fun start(context: Context?) {
            if (context != null) {
                val intent = Intent(context, BusinessEditActivity::class.java)
                context.startActivity(intent)
            }
        }
    }

    private lateinit var mBusinessEditFragment: BusinessEditFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)
        // Runs after setContentView so that the contentFrame container already exists.
        initFragment()
    }

    private fun initFragment() {

        // Reuses the fragment the manager already holds in contentFrame, for example after
        // recreation, so no duplicate is created; otherwise a new one is made.
        mBusinessEditFragment = supportFragmentManager.findFragmentById(R.id.contentFrame) as BusinessEditFragment? ?:
                BusinessEditFragment.newInstance()

        FragmentNavigator.addFragment(
                supportFragmentManager, mBusinessEditFragment, R.id.contentFrame, false)

    }
}
