/*
 * Two getters, rlvFsbpContent as a RecyclerView and llFsbpCreate as a LinearLayout, each search
 * the receiver's view tree on every read, with no caching.
 */
package kotlinx.android.synthetic.main.fragment_settings_business_promotions.view

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import com.cyvonia.business.takeaway.R

// The views of layout fragment_settings_business_promotions that its screens read,
// each looked up in the inflated view by its id.

val View.llFsbpCreate: LinearLayout get() = findViewById(R.id.llFsbpCreate)
val View.rlvFsbpContent: RecyclerView get() = findViewById(R.id.rlvFsbpContent)
