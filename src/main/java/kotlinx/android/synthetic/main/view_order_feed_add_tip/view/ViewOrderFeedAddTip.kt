/*
 * Each getter repeats findViewById on every read; etVofatAddTipAmount and
 * kvgVofatDispatchPriceDetail are typed as the uilib widgets AutoFormatEditText and KVItemGroup,
 * so the layout must inflate those classes under these ids.
 */
package kotlinx.android.synthetic.main.view_order_feed_add_tip.view

import android.view.View
import android.widget.TextView
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.uilib.widget.AutoFormatEditText
import com.cyvonia.business.uilib.widget.KVItemGroup

// The views of layout view_order_feed_add_tip that its screens read,
// each looked up in the inflated view by its id.

val View.etVofatAddTipAmount: AutoFormatEditText get() = findViewById(R.id.etVofatAddTipAmount)
val View.kvgVofatDispatchPriceDetail: KVItemGroup get() = findViewById(R.id.kvgVofatDispatchPriceDetail)
val View.tvVofatTotalDispatchPrice: TextView get() = findViewById(R.id.tvVofatTotalDispatchPrice)
