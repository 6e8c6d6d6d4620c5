/*
 * Every read repeats the lookup and nothing is cached, and each declared type must match the view
 * the layout inflates for that id, or the read fails with a cast error.
 */
package kotlinx.android.synthetic.main.fragment_add_dish.view

import android.support.v4.widget.DrawerLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.uilib.widget.flowlayout.FlowLayout

// The views of layout fragment_add_dish that its screens read,
// each looked up in the inflated view by its id.

val View.cbFagSelectAll: CheckBox get() = findViewById(R.id.cbFagSelectAll)
val View.dlFagDrawer: DrawerLayout get() = findViewById(R.id.dlFagDrawer)
val View.etFagDishName: EditText get() = findViewById(R.id.etFagDishName)
/**
 * The three filter groups are FlowLayouts, so their options wrap onto rows; the add-dish test
 * walks flFagStatus's children as CheckBoxes and ticks one by its text.
 */
val View.flFagCategories: FlowLayout get() = findViewById(R.id.flFagCategories)
val View.flFagScenarios: FlowLayout get() = findViewById(R.id.flFagScenarios)
val View.flFagStatus: FlowLayout get() = findViewById(R.id.flFagStatus)
/**
 * hbAction is typed as a TextView here; the tests click a view with this id on several screens.
 */
val View.hbAction: TextView get() = findViewById(R.id.hbAction)
val View.llFagSelectAll: LinearLayout get() = findViewById(R.id.llFagSelectAll)
val View.rvFagList: RecyclerView get() = findViewById(R.id.rvFagList)
val View.srlFagContainer: SwipeRefreshLayout get() = findViewById(R.id.srlFagContainer)
val View.tvFagClearQuery: TextView get() = findViewById(R.id.tvFagClearQuery)
val View.tvFagConfirmAdd: TextView get() = findViewById(R.id.tvFagConfirmAdd)
val View.tvFagFilter: TextView get() = findViewById(R.id.tvFagFilter)
