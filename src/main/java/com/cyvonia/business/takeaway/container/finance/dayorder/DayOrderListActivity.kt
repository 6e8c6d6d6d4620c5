/*
 * Hosts the day-order list fragment in a plain container layout. start packs the date, total
 * income and sum sale into intent extras, and onCreate reads them back and passes them to the
 * fragment's factory. If contentFrame already holds a fragment, for example one restored after the
 * activity is recreated, that fragment is reused instead of a new one being built.
 */
package com.cyvonia.business.takeaway.container.finance.dayorder

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.base.BaseActivity
import com.cyvonia.business.uilib.util.addFragment

class DayOrderListActivity : BaseActivity() {
    private lateinit var mContentFragment: DayOrderListFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_base)

        val date = intent.getStringExtra(BUNDLE_DATE_KEY)
        val totalIncome = intent.getStringExtra(TOTAL_INCOME)
        val sumSale = intent.getStringExtra(SUM_SALE)

        initContentFragment(date, totalIncome, sumSale)
    }

    private fun initContentFragment(date: String, totalIncome: String, sumSale: String) {
        mContentFragment = supportFragmentManager.findFragmentById(R.id.contentFrame)
                as DayOrderListFragment? ?: DayOrderListFragment.newInstance(date,
                totalIncome, sumSale)

        addFragment(supportFragmentManager, mContentFragment, R.id.contentFrame, false)
    }

    companion object {
        private const val BUNDLE_DATE_KEY = "date"
        private const val TOTAL_INCOME = "total_income"
        private const val SUM_SALE = "sum_sale"

        /**
         * Bundles all three values under the private keys that onCreate reads back; callers use
         * this method because those keys are private to the activity.
         */
        fun start (context: Context, date: String, totalIncome: String, sumSale: String) {
            val intent = Intent(context, DayOrderListActivity::class.java)
            val bundle = Bundle().apply {
                putString(BUNDLE_DATE_KEY, date)
                putString(TOTAL_INCOME, totalIncome)
                putString(SUM_SALE, sumSale)
            }
            intent.putExtras(bundle)

            context.startActivity(intent)
        }
    }
}
