/*
 * Each getter searches the receiver's view tree on every read, and each declared type must match
 * what the layout inflates for that id. hbBack is typed as an ImageView here, while
 * fragment_add_dish types its hbAction as a TextView.
 */
package kotlinx.android.synthetic.main.fragment_order_history.view

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.cyvonia.business.takeaway.R

// The views of layout fragment_order_history that its screens read,
// each looked up in the inflated view by its id.

val View.hbBack: ImageView get() = findViewById(R.id.hbBack)
val View.llFohCurrentDate: LinearLayout get() = findViewById(R.id.llFohCurrentDate)
val View.llFohCurrentStatus: LinearLayout get() = findViewById(R.id.llFohCurrentStatus)
val View.spinnerFohStatus: Spinner get() = findViewById(R.id.spinnerFohStatus)
val View.tvFohCurrentDate: TextView get() = findViewById(R.id.tvFohCurrentDate)
val View.tvFohCurrentStatus: TextView get() = findViewById(R.id.tvFohCurrentStatus)
