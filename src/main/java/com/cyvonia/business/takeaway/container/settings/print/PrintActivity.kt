/*
 * Hosts the print settings screen in the base layout's content frame, reusing a PrintFragment
 * already attached there (for example after the activity is recreated) before creating a new one.
 * start launches the screen from a nullable context and does nothing when that context is null.
 */
package com.cyvonia.business.takeaway.container.settings.print

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.base.BaseActivity
import com.cyvonia.business.uilib.util.FragmentNavigator

class PrintActivity : BaseActivity() {

    private lateinit var printFragment: PrintFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)
        // The layout must be set first so that contentFrame exists when the fragment is looked up
        // and added.
        initFragment()
    }

    private fun initFragment() {
        // The nullable cast gives null when the frame is empty, so the elvis falls through to a
        // fresh fragment.
        printFragment = supportFragmentManager.findFragmentById(R.id.contentFrame) as PrintFragment? ?:
                PrintFragment.create()

        FragmentNavigator.addFragment(supportFragmentManager, printFragment, R.id.contentFrame, false)
    }

    companion object {
        fun start(context: Context?) {
            context?.startActivity(Intent(context, PrintActivity::class.java))
        }
    }
}
