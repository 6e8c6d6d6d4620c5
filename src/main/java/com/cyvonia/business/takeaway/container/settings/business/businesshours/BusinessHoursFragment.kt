/*
 * Edits a list of daily time periods plus weekday flags, either for the current business's opening
 * hours or for one promotion's applicable times, chosen by the arguments built in newInstance.
 * createPresenter reads the mode and, for promotions, the bean and index. onCreateView then runs
 * setUpView, which picks the source hours and copies its periods into periodTimes. It seeds the
 * weekday rows and builds the list adapter, and bindViews then wires the add button and day
 * toggles. Picker results are checked by the presenter before periodTimes and the adapter are
 * updated, and Save hands periodTimes to the presenter, which closes the host activity through its
 * callback.
 */
package com.cyvonia.business.takeaway.container.settings.business.businesshours

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.Switch
import com.afollestad.materialdialogs.MaterialDialog
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.ResourceIds.Id
import com.cyvonia.business.takeaway.base.BaseFragment
import com.cyvonia.business.takeaway.model.Store
import com.cyvonia.business.takeaway.model.info.BusinessHoursBean
import com.cyvonia.business.takeaway.model.info.BusinessInfo
import com.cyvonia.business.takeaway.model.info.BusinessPayBuffBean
import com.cyvonia.business.takeaway.model.info.PeriodTimesBean
import com.cyvonia.business.takeaway.tool.onClickThrottled
import com.cyvonia.business.takeaway.tool.onItemChildClickThrottled
import com.cyvonia.business.uilib.datetimeview.DoubleDatePickerDialog
import com.cyvonia.business.uilib.recyclerview.MyBaseQuickAdapter
import com.cyvonia.business.uilib.recyclerview.MyBaseViewHolder
import com.cyvonia.business.uilib.util.DateUtils
import com.cyvonia.business.uilib.util.DialogUtils
import com.cyvonia.business.uilib.util.ResourceUtils
import com.cyvonia.business.uilib.util.withArguments
import com.cyvonia.business.uilib.widget.CustomFontTextView
import com.cyvonia.business.uilib.widget.DrawableTextView
import java.util.Date

class BusinessHoursFragment : BaseFragment(), BusinessHoursContract.BusinessHoursView {

    private lateinit var root: View

    /**
     * Read once from the session when the fragment is constructed; only the BusinessHours mode
     * takes its hours from it.
     */
    private val businessInfo: BusinessInfo = Store.Session.currentBusiness

    /**
     * Working copy of the periods shown in the list; it is the list handed to the adapter at
     * construction and the one sent on save.
     */
    private var periodTimes = mutableListOf<PeriodTimesBean>()

    private lateinit var adapter: MyBaseQuickAdapter<PeriodTimesBean, MyBaseViewHolder>

    /**
     * Stays BusinessHours unless createPresenter reads Promotions from the arguments.
     */
    private var editHoursType = BusinessHoursFragment.EditHoursType.BusinessHours

    private var payBuffBean: BusinessPayBuffBean? = null

    /**
     * Stays -1 in BusinessHours mode; in Promotions mode it is the index passed to newInstance and
     * forwarded to updateBuffTime.
     */
    private var editIndex = -1

    /**
     * Set on Save so that a later back press skips the discard prompt.
     */
    private var edited = false

    companion object Factory {

        /**
         * Promotions mode needs both index and bean; if either is null the fragment opens in
         * BusinessHours mode and stores no bean or index.
         */
        fun newInstance(index: Int? = null, bean: BusinessPayBuffBean? = null): BusinessHoursFragment {
            return BusinessHoursFragment().withArguments {
                if (index != null && bean != null) {
                    it.putInt("edit_hours_index", index)
                    it.putParcelable("edit_hours_pay_buff", bean)
                    it.putSerializable("edit_hours_type", BusinessHoursFragment.EditHoursType.Promotions)
                } else {
                    it.putSerializable("edit_hours_type", BusinessHoursFragment.EditHoursType.BusinessHours)
                }
            }
        }
    }

    override fun createPresenter(): BusinessHoursContract.BusinessHoursPresenter {
        // setUpView, onActionClickEvent and createAdapter all branch on the mode set here.
        editHoursType = arguments.getSerializable("edit_hours_type") as BusinessHoursFragment.EditHoursType
        if (editHoursType == BusinessHoursFragment.EditHoursType.Promotions) {
            payBuffBean = arguments.getParcelable("edit_hours_pay_buff")
            editIndex = arguments.getInt("edit_hours_index")
        }
        return BusinessHoursPresenterImpl(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // setUpView runs before bindViews, so the weekday rows are seeded and reported to the
        // presenter before their click toggles are attached.
        root = inflater.inflate(R.layout.fragment_settings_business_hours, container, false)
        setUpView()
        bindViews()
        presenter.attach()
        return root
    }

    private fun bindViews() {

        root.findViewById<LinearLayout>(Id.llFsbhCreate).onClickThrottled(disposables) {
            // A new period starts the picker at 08:00–21:30, and position -1 tells showTimePicker
            // to append rather than replace.
            showTimePicker(DateUtils.createDate(hour = 8, minute = 0), DateUtils.createDate(hour = 21, minute = 30), -1)
        }

        bindDayToggle(root.findViewById(Id.inVsbhwMonday))
        bindDayToggle(root.findViewById(Id.inVsbhwTuesday))
        bindDayToggle(root.findViewById(Id.inVsbhwWednesday))
        bindDayToggle(root.findViewById(Id.inVsbhwThursday))
        bindDayToggle(root.findViewById(Id.inVsbhwFriday))
        bindDayToggle(root.findViewById(Id.inVsbhwSaturday))
        bindDayToggle(root.findViewById(Id.inVsbhwSunday))
    }

    /**
     * 设置周几的选择
     */
    private fun bindDayToggle(view: View) {
        // Each tap flips the row's checkbox, then reports the new state to the presenter through
        // onDayChecked.
        view.onClickThrottled(disposables) {
            it.findViewById<CheckBox>(Id.ctvIbwCheckbox).apply {
                isChecked = !it.findViewById<CheckBox>(Id.ctvIbwCheckbox).isChecked
            }
            onDayChecked(view, it.findViewById<CheckBox>(Id.ctvIbwCheckbox).isChecked)
        }
    }

    private fun setUpView() {

        // The hours to edit come from the business in one mode and from the promotion's buff time
        // in the other.
        val businessHoursBean: BusinessHoursBean = when (editHoursType) {

            BusinessHoursFragment.EditHoursType.BusinessHours -> {
                root.findViewById<CustomFontTextView>(Id.ctvFsbhHoursTitle)
                        .text = "营业时段"

                businessInfo.businessHours
            }

            BusinessHoursFragment.EditHoursType.Promotions -> {

                // A promotion without a buff time takes a new promotion's (every day, 00:00-23:59),
                // as a missing buff_time_period does.
                val businessBuffTime = payBuffBean?.businessPayBuffTime ?: BusinessPayBuffBean().businessPayBuffTime

                root.findViewById<CustomFontTextView>(Id.ctvFsbhHoursTitle)
                        .text = "适用时段"

                // Promotions hide the header-level edit control and show the legal-holiday row
                // instead.
                root.findViewById<DrawableTextView>(Id.tvIbhEdit).visibility = View.GONE

                root.findViewById<LinearLayout>(Id.llFsbhHolidy).visibility = View.VISIBLE

                bindPromotionRow(root.findViewById(Id.inFsbhHoliday),
                        "法定节假日适用", businessBuffTime.hasLegalHolidays)

                // This call's return value is the Promotions branch's result, so the presenter's
                // converted hours become businessHoursBean.
                presenter.convertToBusinessHours(businessBuffTime, payBuffBean?.uid ?: "")

            }
        }

        // Works on a presenter-made copy, so edits in the list touch the source bean only through
        // a save.
        periodTimes = presenter.copyPeriodTimes(businessHoursBean.periodTimesList)

        setUpHeadBar(root, ResourceUtils.getString(R.string.settings_business_hours),
                "保存", { onActionClickEvent(businessHoursBean.uid) })

        bindWeekdays(businessHoursBean)

        with(root.findViewById<RecyclerView>(Id.llFsbhContent)) {
            layoutManager = LinearLayoutManager(this@BusinessHoursFragment.context)
            // The edit button is shown only for business hours; promotions reuse the delete slot
            // as an edit button.
            this@BusinessHoursFragment.adapter = createAdapter(editHoursType == BusinessHoursFragment.EditHoursType.BusinessHours).apply {
                bindToRecyclerView(this@with)
            }
        }
    }

    private fun onActionClickEvent(businessHoursId: String) {

        // Set before the presenter call, so the back press skips the discard prompt once Save has
        // been tapped, whatever the update's result.
        edited = true

        when (editHoursType) {
            BusinessHoursFragment.EditHoursType.BusinessHours -> {
                presenter.updateBusinessHours(periodTimes, businessHoursId) {
                    closeHostActivity()
                }
            }

            BusinessHoursFragment.EditHoursType.Promotions -> {
                // Only the first period is sent for a promotion, together with the holiday
                // switch's current state.
                presenter.updateBuffTime(periodTimes[0], payBuffBean, editIndex,
                        root.findViewById<View>(Id.inFsbhHoliday).findViewById<Switch>(Id.swIsOpen).isChecked) {
                    closeHostActivity()
                }
            }
        }
    }

    private fun bindWeekdays(businessHoursBean: BusinessHoursBean) {
        bindDayRow(root.findViewById(Id.inVsbhwMonday), businessHoursBean.hasMonday, "周一")
        bindDayRow(root.findViewById(Id.inVsbhwTuesday), businessHoursBean.hasTuesday, "周二")
        bindDayRow(root.findViewById(Id.inVsbhwWednesday), businessHoursBean.hasWednesday, "周三")
        bindDayRow(root.findViewById(Id.inVsbhwThursday), businessHoursBean.hasThursday, "周四")
        bindDayRow(root.findViewById(Id.inVsbhwFriday), businessHoursBean.hasFriday, "周五")
        bindDayRow(root.findViewById(Id.inVsbhwSaturday), businessHoursBean.hasSaturday, "周六")
        bindDayRow(root.findViewById(Id.inVsbhwSunday), businessHoursBean.hasSunday, "周日")
    }

    private fun bindPromotionRow(view: View, title: String, isChecked: Boolean) {
        view.findViewById<CustomFontTextView>(Id.tvIsTitle).text = title
        view.findViewById<CustomFontTextView>(Id.tvIsSummary).visibility = View.GONE
        view.findViewById<CustomFontTextView>(Id.tvIsArrowRight).visibility = View.GONE
        view.findViewById<Switch>(Id.swIsOpen).visibility = View.VISIBLE

        // The switch is written only when its state differs from the stored flag.
        if (view.findViewById<Switch>(Id.swIsOpen).isChecked != isChecked) {
            view.findViewById<Switch>(Id.swIsOpen).isChecked = isChecked
        }
    }


    private fun bindDayRow(view: View, checked: Boolean, text: String) {
        view.findViewById<CheckBox>(Id.ctvIbwCheckbox).isChecked = checked
        view.findViewById<CustomFontTextView>(Id.ctvIbwTitle).text = text
        // Seeding a row also pushes its flag to the presenter, so the presenter's weekday state
        // matches the bean before any tap.
        onDayChecked(view, checked)
    }

    /**
     * 设置周x营业的状态
     */
    private fun onDayChecked(view: View, isChecked: Boolean) {
        // Matches the tapped row by comparing it with each weekday include in turn; a view
        // matching none of them updates nothing.
        when (view) {
            root.findViewById<View>(Id.inVsbhwMonday) -> presenter.updateWeekDay(monday = isChecked)
            root.findViewById<View>(Id.inVsbhwTuesday) -> presenter.updateWeekDay(tuesday = isChecked)
            root.findViewById<View>(Id.inVsbhwWednesday) -> presenter.updateWeekDay(wednesday = isChecked)
            root.findViewById<View>(Id.inVsbhwThursday) -> presenter.updateWeekDay(thursday = isChecked)
            root.findViewById<View>(Id.inVsbhwFriday) -> presenter.updateWeekDay(friday = isChecked)
            root.findViewById<View>(Id.inVsbhwSaturday) -> presenter.updateWeekDay(saturday = isChecked)
            root.findViewById<View>(Id.inVsbhwSunday) -> presenter.updateWeekDay(sunday = isChecked)
        }
    }

    /**
     * 弹出时间选择的Dialog
     *
     * @param minTime 时间段的开始时间
     * @param maxTime 时间段的结束时间
     * @param position 当前时间段的选择位置 当position = -1 时新建 ，否则就是修改
     */
    private fun showTimePicker(minTime: Date, maxTime: Date, position: Int) {
        // With no context attached, no picker is shown.
        context?.let { c ->
            DoubleDatePickerDialog(c, minTime, maxTime).apply {
                setOnSureCallback { startHour, startMinute, endHour, endMinute ->
                    val periodTime = presenter.createPeriodTime(startHour, startMinute, endHour, endMinute)

                    when {
                        // 营业时间段选择错误
                        periodTime == null -> {
                            showConfirmDialog(message = "所选的营业时段有误，请重新选择")
                        }
                        // 修改
                        position != -1 -> {
                            // 如果最新选取的时段与已经存在的重合
                            if (presenter.hasOverlapTimes(periodTimes, periodTime, periodTimes[position])) {
                                showConfirmDialog(message = "所选的营业时段与现有的重合，请重新选择")
                            } else {
                                // Editing replaces the item in place; for example, editing
                                // position 1 of three periods keeps the size at three and
                                // refreshes only row 1.
                                periodTimes[position] = periodTime
                                adapter.notifyItemChanged(position)
                            }
                        }
                        // 新建
                        else -> {
                            // 如果最新选取的时段与已经存在的重合
                            if (presenter.hasOverlapTimes(periodTimes, periodTime)) {
                                showConfirmDialog(message = "所选的营业时段与现有的重合，请重新选择")
                            } else {
                                // Appending to a list of two makes its size three, so the adapter
                                // is told about a new item at index 2.
                                periodTimes.add(periodTime)
                                adapter.insertItem(periodTimes.size - 1)
                            }
                        }
                    }

                    // The hours block is shown once any period exists; removeItem hides it again
                    // when the list empties.
                    if (periodTimes.isNotEmpty()) {
                        root.findViewById<LinearLayout>(Id.llFsbhHours).visibility = View.VISIBLE
                    }
                }
                show()
            }
        }
    }

    private fun removeItem(position: Int) {
        periodTimes.removeAt(position)
        // The list and adapter are updated together so that positions stay aligned for later edit
        // and delete clicks.
        adapter.removeItem(position)

        if (periodTimes.isEmpty()) {
            root.findViewById<LinearLayout>(Id.llFsbhHours).visibility = View.GONE
        }
    }

    private fun showTimeRange(startTimeHour: Int, startTimeMinute: Int, endTimeHour: Int, endTimeMinute: Int, position: Int) {
        showTimePicker(DateUtils.createDate(hour = startTimeHour, minute = startTimeMinute),
                DateUtils.createDate(hour = endTimeHour, minute = endTimeMinute),
                position)
    }

    override fun handleBackPressed(): Boolean {
        // Returning false leaves back handling to the caller; true consumes the press while the
        // discard dialog asks to confirm.
        return if (edited) {
            false
        } else {
            showConfirmDialog("营业时间", "确定", "继续编辑", "确认放弃本次编辑？")
            true
        }
    }

    private fun showConfirmDialog(title: String = "添加时段", positiveText: String = "知道了",
                                  negativeText: String? = null, message: String? = null) {
        // Only a dialog with a negative button gets a positive action that closes the host
        // activity; the one-button error dialogs just dismiss.
        context?.let { c ->
            DialogUtils.showCustomDialog(c, title, positiveText, negativeText,
                    onPositiveCallback = if (!negativeText.isNullOrBlank()) {
                        MaterialDialog.SingleButtonCallback { _, _ ->
                            closeHostActivity()
                        }
                    } else null
            ).setContent(message)
        }
    }

    private fun createAdapter(showEditButton: Boolean): MyBaseQuickAdapter<PeriodTimesBean, MyBaseViewHolder> {
        return object : MyBaseQuickAdapter<PeriodTimesBean, MyBaseViewHolder>(
                R.layout.item_settings_business_hours, periodTimes) {

            override fun convert(helper: MyBaseViewHolder?, bean: PeriodTimesBean?) {
                // In Promotions mode the delete slot is labelled as edit and the edit view is
                // hidden, matching the click handling below.
                helper?.setText(R.id.tvIbhTitle, bean?.businessHour)
                        ?.addOnClickListener(R.id.tvIbhDelete)
                        ?.addOnClickListener(R.id.tvIbhEdit)
                        ?.setText(R.id.tvIbhDelete, if (showEditButton) "删除" else "编辑")
                        ?.setVisible(R.id.tvIbhEdit, showEditButton)
            }

        }.also { itemAdapter ->
            itemAdapter.onItemChildClickThrottled(disposables) { _, v, position ->
                when (v.id) {
                    R.id.tvIbhEdit -> {
                        itemAdapter.data[position].apply {
                            showTimeRange(startTimeHour, startTimeMinute, stopTimeHour, stopTimeMinute, position)
                        }
                    }
                    // 营业时段直接删除，促销时段该按钮用作编辑
                    R.id.tvIbhDelete -> {
                        // In BusinessHours mode the delete button removes the period; otherwise it
                        // reopens the picker on that period, the same as the edit button.
                        if (showEditButton) {
                            removeItem(position)
                        } else {
                            itemAdapter.data[position].apply {
                                showTimeRange(startTimeHour, startTimeMinute, stopTimeHour, stopTimeMinute, position)
                            }
                        }
                    }
                }
            }
        }

    }

    enum class EditHoursType {
        BusinessHours,
        Promotions
    }
}
