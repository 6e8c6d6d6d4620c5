/*
 * Opens the order detail screen. start serializes an order to JSON in the launching intent, and
 * onCreate reads that string back and gives it to an OrderDetailFragment in the content frame.
 */
package com.cyvonia.business.takeaway.container.finance.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.gson.Gson
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.base.BaseActivity
import com.cyvonia.business.takeaway.model.info.OrderFeedBean
import com.cyvonia.business.uilib.util.addFragment

class OrderDetailActivity : BaseActivity() {

    private lateinit var contentFragment: OrderDetailFragment

    companion object {

        fun start(context: Context, orderFeedBean: OrderFeedBean) {
            val intent = Intent(context, OrderDetailActivity::class.java)
            // The key "order_info" must match the one read in onCreate and the argument key that
            // OrderDetailFragment reads.
            intent.putExtra("order_info", Gson().toJson(orderFeedBean))
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)

        val orderInfo = intent.getStringExtra("order_info")
        loadFragment(orderInfo)
    }

    private fun loadFragment(orderInfo: String) {
        val fragment = supportFragmentManager.findFragmentById(R.id.contentFrame)
        // After recreation, a fragment may already be restored in contentFrame, so that instance
        // is reused rather than built again from the intent string.
        contentFragment = if (null != fragment) fragment as OrderDetailFragment else OrderDetailFragment.newInstance(orderInfo)
        addFragment(supportFragmentManager, contentFragment, R.id.contentFrame, false)
    }
}
