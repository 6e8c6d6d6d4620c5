/*
 * vIossLine is typed as plain View, so any view under that id satisfies it, while the icon and
 * text getters need an ImageView and a TextView.
 */
package kotlinx.android.synthetic.main.item_order_status_selector.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cyvonia.business.takeaway.R

// The views of layout item_order_status_selector that its screens read,
// each looked up in the inflated view by its id.

val View.ivIossStatus: ImageView get() = findViewById(R.id.ivIossStatus)
val View.tvIossStatus: TextView get() = findViewById(R.id.tvIossStatus)
val View.vIossLine: View get() = findViewById(R.id.vIossLine)
