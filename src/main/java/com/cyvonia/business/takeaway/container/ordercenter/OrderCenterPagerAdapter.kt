package com.cyvonia.business.takeaway.container.ordercenter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import com.cyvonia.business.takeaway.container.orderfeed.OrderFeedFragment

/**
 * 订单中心适配器
 */
class OrderCenterPagerAdapter(fm: FragmentManager, private val tabStatus: List<String>)
    : FragmentStatePagerAdapter(fm) {

    /**
     * Fragment列表
     */
    private val fragments: MutableList<Fragment>

    /**
     * 初始化Fragment列表
     */
    init {
        // One feed fragment per status is created up front, in tab order. getItem returns these
        // same instances, and an empty list gives no pages.
        fragments = mutableListOf()
        // Page count and titles follow tabStatus, so fragments and titles always stay
        // index-aligned.
        tabStatus.forEach { fragments.add(OrderFeedFragment.newInstance(it)) }
    }

    /**
     * Return the Fragment associated with a specified position.
     *
     * @param position The position of page.
     */
    override fun getItem(position: Int) = fragments[position]

    /**
     * Return the number of views available.
     */
    override fun getCount() = fragments.size

    /**
     * This method may be called by the ViewPager to obtain a title string
     * to describe the specified page.
     *
     * @param position The position of the title requested
     * @return A title for the requested page
     */
    override fun getPageTitle(position: Int): CharSequence = tabStatus[position]
}
