/*
 * Each property is a getter, not a stored field, so every read walks the receiver's view tree
 * again, and a caller that reads one view often may keep it in a local. The declared types, one
 * ImageView, one SwipeRefreshLayout and TextViews for the rest, must match what the layout
 * inflates for each id.
 */
package kotlinx.android.synthetic.main.fragment_business_manage.view

import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cyvonia.business.takeaway.R

// The views of layout fragment_business_manage that its screens read,
// each looked up in the inflated view by its id.

val View.ivFbmImg: ImageView get() = findViewById(R.id.ivFbmImg)
val View.srlFbmContainer: SwipeRefreshLayout get() = findViewById(R.id.srlFbmContainer)
val View.tvFbmBusinessInfo: TextView get() = findViewById(R.id.tvFbmBusinessInfo)
val View.tvFbmBusinessName: TextView get() = findViewById(R.id.tvFbmBusinessName)
val View.tvFbmDishManage: TextView get() = findViewById(R.id.tvFbmDishManage)
val View.tvFbmFinance: TextView get() = findViewById(R.id.tvFbmFinance)
val View.tvFbmLastDayAmountSum: TextView get() = findViewById(R.id.tvFbmLastDayAmountSum)
val View.tvFbmLastDayCount: TextView get() = findViewById(R.id.tvFbmLastDayCount)
val View.tvFbmManageDataMore: TextView get() = findViewById(R.id.tvFbmManageDataMore)
val View.tvFbmTakeawayEnableStatus: TextView get() = findViewById(R.id.tvFbmTakeawayEnableStatus)
val View.tvFbmTodayAmountSum: TextView get() = findViewById(R.id.tvFbmTodayAmountSum)
val View.tvFbmTodayCount: TextView get() = findViewById(R.id.tvFbmTodayCount)
