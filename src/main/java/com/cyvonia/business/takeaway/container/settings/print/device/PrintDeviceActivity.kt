/*
 * Hosts the printer device screen in the base layout, reusing a PrintDeviceFragment already in the
 * content frame or creating a new one. Activity results are forwarded to the fragment registered
 * under the PrintDeviceFragment class's simple name, so that fragment has to carry that tag to
 * receive them.
 */
package com.cyvonia.business.takeaway.container.settings.print.device

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.base.BaseActivity
import com.cyvonia.business.uilib.util.FragmentNavigator

class PrintDeviceActivity : BaseActivity() {


    companion object {
        fun start(context: Context?) {
            context?.startActivity(android.content.Intent(context, PrintDeviceActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)
        initFragment()
    }

    private fun initFragment() {
        val dFragment = supportFragmentManager.findFragmentById(R.id.contentFrame)
        // The nullable cast gives null for an empty frame, which selects a freshly created
        // fragment.
        val finalFragment = dFragment as PrintDeviceFragment? ?: PrintDeviceFragment.create()
        FragmentNavigator.addFragment(supportFragmentManager, finalFragment, R.id.contentFrame, false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The fragment is looked up by tag rather than by the contentFrame id used in
        // initFragment; the request code, result code and data are passed on unchanged after the
        // activity's own handling.
        supportFragmentManager.findFragmentByTag(PrintDeviceFragment::class.java.simpleName)
                .onActivityResult(requestCode,
                resultCode,
                data)
    }
}
