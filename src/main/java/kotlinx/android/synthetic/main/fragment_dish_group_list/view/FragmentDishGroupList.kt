package kotlinx.android.synthetic.main.fragment_dish_group_list.view

import android.support.v7.widget.RecyclerView
import android.view.View
import com.cyvonia.business.takeaway.R

// The views of layout fragment_dish_group_list that its screens read,
// each looked up in the inflated view by its id.

val View.rvfgglList: RecyclerView get() = findViewById(R.id.rvfgglList)
