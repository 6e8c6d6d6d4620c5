/*
 * Hosts the account settings screen: it inflates the shared base layout and puts an
 * AccountEditFragment into contentFrame. Other screens open it through start, which does nothing
 * when the context is null.
 */
package com.cyvonia.business.takeaway.container.settings.account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.base.BaseActivity
import com.cyvonia.business.uilib.util.FragmentNavigator

/**
 * @Desc   设置 - 账号安全 容器activity
 */
class AccountEditActivity : BaseActivity() {

    private lateinit var accountEditFragment: AccountEditFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)
        initFragment()
    }

    private fun initFragment() {
        // Reuses whatever fragment the frame already holds, such as one the fragment manager
        // restored, and creates a new one only when the frame is empty.
        supportFragmentManager.findFragmentById(R.id.contentFrame).run {
            accountEditFragment = (if (this != null) this else AccountEditFragment.create()) as AccountEditFragment
        }
        FragmentNavigator.addFragment(supportFragmentManager, accountEditFragment, R.id.contentFrame, false)
    }

    companion object {
        fun start(context: Context?) {
            context?.let {
                it.startActivity(Intent(it, AccountEditActivity::class.java))
            }
        }
    }
}
