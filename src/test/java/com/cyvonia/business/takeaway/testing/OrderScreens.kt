/*
 * Test helpers that open the order center and work with the order feeds inside it. openOrderCenter
 * hosts the fragment directly, while loginToOrderCenter reaches it through the real login and main
 * screen. Both wait until the center has added its three child feed fragments and return them in
 * tab order. The extension functions read a feed's orders from its RecyclerView adapter and click
 * views on one order's card.
 */
package com.cyvonia.business.takeaway.testing

import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.container.ordercenter.OrderCenterFragment
import com.cyvonia.business.takeaway.container.orderfeed.OrderFeedFragment
import com.cyvonia.business.takeaway.model.info.OrderFeedBean
import com.cyvonia.business.uilib.recyclerview.MyBaseQuickAdapter
import com.cyvonia.business.uilib.recyclerview.MyBaseViewHolder
import org.robolectric.Robolectric

/** The order center (tab 0 of the main screen) shown in an activity; its three feeds in tab order. */
fun openOrderCenter(): List<OrderFeedFragment> {
    val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    val center = OrderCenterFragment.newInstance()
    // commitNow attaches the fragment at once, so it can begin adding its children before the wait
    // below.
    activity.supportFragmentManager.beginTransaction().add(android.R.id.content, center).commitNow()
    // awaitUntil advances the looper clock while polling and throws after ten seconds if three
    // children never appear.
    StandIn.awaitUntil { center.childFragmentManager.fragments.size == 3 }
    return center.childFragmentManager.fragments.filterIsInstance<OrderFeedFragment>()
}

/** Logs the manager of b-1 in through the login screen; the main screen's order center feeds, in tab order. */
fun loginToOrderCenter(): List<OrderFeedFragment> {
    val pager = loginToMainScreen().findViewById<ViewPager>(R.id.viewPager)
    // Asks the pager's adapter for the page at position 0; the cast fails if that page is not an
    // OrderCenterFragment.
    val center = pager.adapter!!.instantiateItem(pager, 0) as OrderCenterFragment
    StandIn.awaitUntil { center.childFragmentManager.fragments.size == 3 }
    return center.childFragmentManager.fragments.filterIsInstance<OrderFeedFragment>()
}

/** The orders a feed lists, top first. */
@Suppress("UNCHECKED_CAST")
fun OrderFeedFragment.orders(): List<OrderFeedBean> =
        (view!!.findViewById<RecyclerView>(R.id.rvFoOrderFeed).adapter as MyBaseQuickAdapter<OrderFeedBean, MyBaseViewHolder>).data

/**
 * Gives null when the feed does not list the order, so a test can check that an order has left a
 * feed.
 */
fun OrderFeedFragment.statusOf(orderNumber: String) = orders().firstOrNull { it.orderNumber == orderNumber }?.status

/** Clicks a view of one order's card, the card scrolled into sight. */
fun OrderFeedFragment.clickOnCard(orderNumber: String, viewId: Int) {
    val list = view!!.findViewById<RecyclerView>(R.id.rvFoOrderFeed)
    // The order must be listed: for an unlisted one indexOfFirst gives -1, no holder ever appears,
    // and awaitUntil throws after its timeout.
    val position = orders().indexOfFirst { it.orderNumber == orderNumber }
    list.scrollToPosition(position)
    // Scrolling only requests a layout; the holder exists once a layout pass runs, which advancing
    // the looper brings about.
    StandIn.awaitUntil { list.findViewHolderForAdapterPosition(position) != null }
    list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<android.view.View>(viewId).performClick()
}
