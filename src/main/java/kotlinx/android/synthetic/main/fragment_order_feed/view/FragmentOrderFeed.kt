/*
 * srlFoContent is the refresh container that the bottom navigation test finds by the same id and
 * pulls down; each read searches again.
 */
package kotlinx.android.synthetic.main.fragment_order_feed.view

import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import com.cyvonia.business.takeaway.R

// The views of layout fragment_order_feed that its screens read,
// each looked up in the inflated view by its id.

val View.rvFoOrderFeed: RecyclerView get() = findViewById(R.id.rvFoOrderFeed)
val View.srlFoContent: SwipeRefreshLayout get() = findViewById(R.id.srlFoContent)
