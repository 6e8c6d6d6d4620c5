/*
 * Each read calls findViewById afresh on the receiver, so the receiver must be the inflated view
 * or a view that contains it.
 */
package kotlinx.android.synthetic.main.dialog_change_group.view

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.cyvonia.business.takeaway.R

// The views of layout dialog_change_group that its screens read,
// each looked up in the inflated view by its id.

val View.rvDcgList: RecyclerView get() = findViewById(R.id.rvDcgList)
val View.tvDcgAdd: TextView get() = findViewById(R.id.tvDcgAdd)
