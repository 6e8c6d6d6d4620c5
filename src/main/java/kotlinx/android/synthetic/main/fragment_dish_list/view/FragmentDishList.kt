/*
 * rvFglList is the list that the dish tests lay out and read dish names from; every read looks the
 * view up again.
 */
package kotlinx.android.synthetic.main.fragment_dish_list.view

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.cyvonia.business.takeaway.R

// The views of layout fragment_dish_list that its screens read,
// each looked up in the inflated view by its id.

val View.rvFglList: RecyclerView get() = findViewById(R.id.rvFglList)
val View.viewFglGroupName: TextView get() = findViewById(R.id.viewFglGroupName)
