/*
 * Opens the dish sorting screen. start packs the selected index into an intent, and onCreate hands
 * it to a DishSortFragment placed in contentFrame.
 */
package com.cyvonia.business.takeaway.container.dishmanage.dishsort

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.base.BaseActivity
import com.cyvonia.business.uilib.util.addFragment

class DishSortActivity : BaseActivity() {

    companion object {
        fun start(selectedIndex: Int, context: Context) {
            Bundle().apply {
                putInt("selected_index", selectedIndex)
            }.let {

                val intent = Intent(context, DishSortActivity::class.java)

                intent.putExtras(it)

                context.startActivity(intent)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)
        initFragment()
    }

    private fun initFragment() {
        // A missing extra falls back to index 0.
        val selectedIndex = intent.getIntExtra("selected_index", 0)

        // The lookup uses the class's simple name, so a fragment restored after recreation is
        // reused. The selected index then applies only when a new fragment is created.
        val fragment = (supportFragmentManager.findFragmentByTag(DishSortFragment::class.java.simpleName) as DishSortFragment?)
                ?: DishSortFragment.newInstance(selectedIndex)
        addFragment(supportFragmentManager, fragment, R.id.contentFrame, false)
    }
}
