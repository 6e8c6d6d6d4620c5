/*
 * Hosts dish management. start launches the activity, and onCreate inflates activity_base and adds
 * a DishManageFragment into contentFrame.
 */
package com.cyvonia.business.takeaway.container.dishmanage

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.base.BaseActivity
import com.cyvonia.business.uilib.util.FragmentNavigator

class DishManageActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)

        showDishFragment()
    }

    private fun showDishFragment() {
        // A fragment already attached under this simple-name tag, for example after recreation, is
        // reused instead of creating a second one.
        val fragment = supportFragmentManager
                .findFragmentByTag(DishManageFragment::class.java.simpleName) as DishManageFragment?
                ?: DishManageFragment.newInstance()
        FragmentNavigator.addFragment(supportFragmentManager, fragment, R.id.contentFrame, false)
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, DishManageActivity::class.java))
        }
    }
}
