/*
 * Shows a history of orders that can be filtered by one day and one status, and hosts an
 * OrderFeedFragment as a child that holds the list itself. mCurrentDate and mCurrentStatus hold
 * the filter state, and both the date picker and the status spinner write to them. Each real
 * change sends the full filter to the child's presenter through switchTab. onCreateView must set
 * mSimpleDateFormat and mCurrentDate before initViews runs, because the views and listeners read
 * them. When the page becomes visible, it posts a refresh event on RxBus with the current status.
 */
package com.cyvonia.business.takeaway.container.orderhistory

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.LinearLayout
import com.jzxiang.pickerview.TimePickerDialog
import com.jzxiang.pickerview.data.Type
import com.jzxiang.pickerview.listener.OnDateSetListener
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.base.BaseFragmentSimple
import com.cyvonia.business.takeaway.container.orderfeed.OrderFeedContract
import com.cyvonia.business.takeaway.container.orderfeed.OrderFeedFragment
import com.cyvonia.business.takeaway.model.event.OrderFeedRefreshEvent
import com.cyvonia.business.takeaway.tool.EventTracker
import com.cyvonia.business.takeaway.tool.RxBus
import com.cyvonia.business.takeaway.tool.onClickThrottled
import com.cyvonia.business.uilib.util.FragmentNavigator
import com.cyvonia.business.uilib.util.LogUtils
import com.cyvonia.business.uilib.util.ResourceUtils
import kotlinx.android.synthetic.main.fragment_order_history.view.*
import kotlinx.android.synthetic.main.item_order_status_selector.view.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class OrderHistoryFragment : BaseFragmentSimple() {

     init {
        setupViewPageTrack(false)
    }

    companion object {
        fun newInstance(): OrderHistoryFragment {
            return OrderHistoryFragment()
        }
    }

    private lateinit var mRoot: View
    /**
     * Uses day precision only. Picker results and the stored date both pass through it, so any two
     * times on the same calendar day give the same string.
     */
    private lateinit var mSimpleDateFormat: SimpleDateFormat
    private lateinit var mCurrentDate: String

    private val mStatusList = listOf("全部", "已完成","已关闭")
    /**
     * Starts as the first entry of mStatusList, matching the spinner's initial position 0.
     */
    private var mCurrentStatus = "全部"

    private lateinit var mOrderFeedFragment: OrderFeedFragment

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        mRoot = View.inflate(context, R.layout.fragment_order_history, null)
        mSimpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        // Today's date as text. It is the first filter value and the picker's first selection.
        mCurrentDate = mSimpleDateFormat.format(Date())
        initViews()
        bindListeners()
        return mRoot
    }

    private fun initViews() {
        setUpHeadBar(mRoot, "订单历史")      //显示顶部信息栏
        mRoot.hbBack.visibility = View.GONE
        mRoot.tvFohCurrentDate.text = mCurrentDate
        mRoot.tvFohCurrentStatus.text = mCurrentStatus
        // After recreation, reuses the child fragment already registered under this tag, so a
        // second copy is not added. Otherwise it creates a new one with the default status.
        mOrderFeedFragment = (childFragmentManager.findFragmentByTag(OrderFeedFragment::class.java.simpleName) ?: OrderFeedFragment.newInstance("全部")) as OrderFeedFragment
        FragmentNavigator.addFragment(
                childFragmentManager,
                mOrderFeedFragment,
                R.id.flFohOrderFragment,
                false,
                OrderFeedFragment::class.java.simpleName)

        mRoot.llFohCurrentDate.onClickThrottled(disposables) {

            val listener = OnDateSetListener { _, milliseconds ->
                val dateString = mSimpleDateFormat.format(milliseconds)
                // Because both values are formatted days, picking another time on the same day
                // changes nothing and sends no reload.
                if (mCurrentDate != dateString) {
                    mCurrentDate = dateString
                    mRoot.tvFohCurrentDate.text = mCurrentDate
                    val presenter = mOrderFeedFragment.requirePresenter<OrderFeedContract.OrderFeedPresenter>()
                    // Passes mCurrentDate as both date arguments with the status currently shown.
                    presenter.switchTab(mCurrentStatus, mCurrentDate, mCurrentDate)
                }
            }

            val now = System.currentTimeMillis()
            // Sets the earliest day the picker allows to two months back from now. If today is the
            // 15th of a month, the earliest choice is the 15th two months earlier. The latest
            // choice is the current moment.
            val minDate = Calendar.getInstance().run {
                add(Calendar.MONTH, -2)
                timeInMillis
            }

            TimePickerDialog.Builder()
                    .setCallBack(listener)
                    .setTitleString("选择订单日期")
                    .setCyclic(false)
                    .setMinMillseconds(minDate)
                    .setMaxMillseconds(now)
                    .setCurrentMillseconds(mSimpleDateFormat.parse(mCurrentDate).time)
                    .setThemeColor(ResourceUtils.getColor(R.color.brand_color_blue))
                    .setType(Type.YEAR_MONTH_DAY)
                    .setWheelItemTextNormalColor(ResourceUtils.getColor(R.color.grey_3))
                    .setWheelItemTextSelectorColor(ResourceUtils.getColor(R.color.brand_color_blue))
                    .setWheelItemTextSize(14)
                    .build()
                    .show(activity.supportFragmentManager, "TimePicker")
        }

        mRoot.spinnerFohStatus.adapter = object : BaseAdapter() {

            override fun getCount() = mStatusList.size

            override fun getItem(position: Int) = mStatusList[position]

            override fun getItemId(position: Int) = position.toLong()

            // Builds a new row on every call instead of reusing convertView. The highlight colour
            // and the check icon mark the entry equal to mCurrentStatus.
            override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                val view = View.inflate(context, R.layout.item_order_status_selector, null)
                // The check icon's visibility is set only while the spinner is on screen.
                // Otherwise it keeps the visibility the layout gives it.
                if (mRoot.spinnerFohStatus.isShown) {
                    view.ivIossStatus.visibility = if (mStatusList[position] == mCurrentStatus) View.VISIBLE else View.GONE
                }

                // Hides the separator on the first row only.
                view.vIossLine.visibility = if (position == 0) View.GONE else View.VISIBLE

                if (mStatusList[position] == mCurrentStatus) {
                    view.tvIossStatus.setTextColor(ResourceUtils.getColor(R.color.brand_color_blue))
                } else {
                    view.tvIossStatus.setTextColor(ResourceUtils.getColor(R.color.grey_3))
                }
                view.tvIossStatus.text = mStatusList[position]

                // Sizes each row to match the status bar. Before that bar has been laid out, its
                // width and height are still 0.
                val width = mRoot.llFohCurrentStatus.width
                val height = mRoot.llFohCurrentStatus.height
                view.layoutParams = LinearLayout.LayoutParams(width, height)

                return view
            }
        }
    }


    private fun bindListeners() {

        mRoot.spinnerFohStatus.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The spinner reports position 0 when it is first set up. That entry already
                // equals mCurrentStatus, so this guard skips both the tracking call and the
                // reload.
                if (mStatusList[position] != mCurrentStatus) {
                    mCurrentStatus = mStatusList[position]
                    EventTracker.trackStatusSelected(mCurrentStatus)
                    mRoot.tvFohCurrentStatus.text = mCurrentStatus

                    val presenter = mOrderFeedFragment.requirePresenter<OrderFeedContract.OrderFeedPresenter>()
                    presenter.switchTab(mCurrentStatus, mCurrentDate, mCurrentDate)

                }
            }
        }

        mRoot.llFohCurrentStatus.onClickThrottled(disposables) {

            // Offsets the dropdown by the bar's height so it opens below the bar. performClick
            // then opens the spinner's popup.
            mRoot.spinnerFohStatus.dropDownVerticalOffset = mRoot.llFohCurrentStatus.height
            mRoot.spinnerFohStatus.performClick()
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        LogUtils.debug("setUserVisibleHint", logTag, isVisibleToUser)
        // This hint can arrive before onCreateView runs. The view check stops the refresh from
        // being posted until the views exist.
        if (isVisibleToUser && view != null) {
            RxBus.post(OrderFeedRefreshEvent(mCurrentStatus))
        }
    }
}
