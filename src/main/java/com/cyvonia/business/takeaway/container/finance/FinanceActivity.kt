/*
 * Hosts the finance screen: start launches this activity, and onCreate inflates the shared base
 * layout and places a FinanceFragment into its content frame.
 */
package com.cyvonia.business.takeaway.container.finance

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.base.BaseActivity
import com.cyvonia.business.uilib.util.FragmentNavigator

class FinanceActivity : BaseActivity() {
    private lateinit var fragment: FinanceFragment
    companion object {
        fun start(context: Context) {
            val intent = Intent(context, FinanceActivity::class.java)
            context.startActivity(intent)

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)
        setUpFragment()
    }

    private fun setUpFragment() {
        // Reuses the FinanceFragment already in the content frame, such as one restored after
        // recreation, and only creates a new one when the frame is empty.
        fragment = (supportFragmentManager.findFragmentById(R.id.contentFrame) as FinanceFragment?) ?: FinanceFragment.newInstance()
        FragmentNavigator.addFragment(supportFragmentManager, fragment, R.id.contentFrame, false)
    }

}
