/*
 * Shows an editable list of promotions, each with a base amount, a deduction and a validity time,
 * and passes user actions to the presenter. onCreateView inflates the layout, builds the adapter
 * over the presenter's list and wires the create button, and only after that attaches the
 * presenter. Typed amounts are written straight into the row's bean while its field has focus.
 * Tapping a time row opens a business-hours screen for that position, while add and delete go
 * through the presenter, which reports back by position through the view callbacks.
 */
package com.cyvonia.business.takeaway.container.settings.business.promotions

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.afollestad.materialdialogs.MaterialDialog
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.base.BaseFragment
import com.cyvonia.business.takeaway.container.settings.business.businesshours.BusinessHoursFragment
import com.cyvonia.business.takeaway.model.info.BusinessPayBuffBean
import com.cyvonia.business.takeaway.tool.onClickThrottled
import com.cyvonia.business.takeaway.tool.onItemChildClickThrottled
import com.cyvonia.business.uilib.constants.AppConstants
import com.cyvonia.business.uilib.recyclerview.MyBaseQuickAdapter
import com.cyvonia.business.uilib.recyclerview.MyBaseViewHolder
import com.cyvonia.business.uilib.util.DialogUtils
import com.cyvonia.business.uilib.util.FragmentNavigator
import com.cyvonia.business.uilib.util.formatCurrency
import com.cyvonia.business.uilib.widget.AutoFormatEditText
import com.cyvonia.business.uilib.widget.SimpleTextWatcher
import kotlinx.android.synthetic.main.fragment_settings_business_promotions.view.*

class PromotionsFragment : BaseFragment(), PromotionsContract.PromotionsView {

    private lateinit var mRoot: View

    private lateinit var mAdapter: MyBaseQuickAdapter<BusinessPayBuffBean, MyBaseViewHolder>

    override fun createPresenter(): PayBuffPresenter {
        return PayBuffPresenter(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRoot = inflater.inflate(R.layout.fragment_settings_business_promotions, container, false)
        setUpView()
        setUpCreateButton()
        presenter.attach()
        return mRoot
    }

    private fun setUpView() {
        setUpHeadBar(mRoot, "满减优惠", "保存",
                {
                    // The host activity is closed only if the presenter invokes this success
                    // callback.
                    presenter.save {
                        closeHostActivity()
                    }
                }
        )

        // mAdapter is initialised only in this branch, so showAddedItem, removeItem and
        // refreshItem depend on a context having been present here.
        context?.let { context ->
            mRoot.rlvFsbpContent.layoutManager = LinearLayoutManager(context)
            // The adapter is built over the list the presenter returns, and the amount watchers
            // write into the beans of that list.
            mAdapter = createPromotionsAdapter(presenter.getItems())
            mAdapter.bindToRecyclerView(mRoot.rlvFsbpContent)
            mAdapter.setEmptyView(createNoDataView("暂无优惠"))
        }
    }

    private fun setUpCreateButton() {
        mRoot.llFsbpCreate
                .onClickThrottled(disposables) {
                    presenter.addPromotion()
                }
    }

    private fun createPromotionsAdapter(items: MutableList<BusinessPayBuffBean>): MyBaseQuickAdapter<BusinessPayBuffBean, MyBaseViewHolder> {
        val adapter = object : MyBaseQuickAdapter<BusinessPayBuffBean, MyBaseViewHolder>(R.layout.item_settings_promotions, items) {
            override fun convert(holder: MyBaseViewHolder?, item: BusinessPayBuffBean?) {
                // Both child views are registered as clickable so that the throttled child-click
                // handler below receives their taps.
                holder?.setText(R.id.tvIspSummary, item?.businessPayBuffTime?.validTimeCn)
                        ?.addOnClickListener(R.id.rlIspHours)
                        ?.addOnClickListener(R.id.ctvIspDelete)
                bindAmountInput(holder?.getView(R.id.etIspBasePrice), item?.amount) {
                    amount -> item?.amount = amount
                }
                bindAmountInput(holder?.getView(R.id.etIspReducePrice), item?.deductAmount) {
                    amount -> item?.deductAmount = amount
                }
            }
        }
        // The position is the row's adapter position, which is also used as the index into the
        // presenter's list.
        adapter.onItemChildClickThrottled(disposables) { _, view, position ->
            when (view.id) {
                R.id.rlIspHours -> {
                    openBusinessHours(position)
                }
                R.id.ctvIspDelete -> {
                    presenter.deleteItem(position)
                }
            }
        }
        return adapter
    }

    private fun bindAmountInput(editText: AutoFormatEditText?, amount: Double?, onChange: (Double) -> Unit) {
        // A null amount sets null text, and a zero or negative amount shows an empty field; for
        // example, 0.0 shows "" and 12.5 is shown through formatCurrency.
        editText?.setText(if (amount != null && amount <= 0) "" else amount?.formatCurrency())
        editText?.setFormatter(AppConstants.FormatConfig.instance.lineCount, "")

        val watcher = object : SimpleTextWatcher() {
            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
                val text = sequence.toString()
                // Blank text falls back to the amount captured at bind time, or 0.0 if that was
                // null, and a lone "." gives 0.0; for example, "12.5" gives 12.5.
                onChange(if (text.isBlank()) amount ?: 0.0 else if (text == ".") 0.0 else text.toDouble())
            }
        }
        // The watcher is attached only while the field has focus
        editText?.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // Adding the watcher only on focus means the setText made during binding does not
                // call onChange, provided the field is not focused at that moment.
                editText.addTextChangedListener(watcher)
            } else {
                editText.removeTextChangedListener(watcher)
            }
        }
    }

    private fun openBusinessHours(position: Int) {
        // The bean at this position is passed together with its index, so the position must be
        // inside the presenter's list.
        val next = BusinessHoursFragment.newInstance(position, presenter.getItems()[position])
        // Replaces this fragment with the business-hours screen in the contentFrame container.
        FragmentNavigator.switchFragment(fragmentManager, this, next, R.id.contentFrame)
    }

    // Returns true, consuming back, once the confirm dialog is shown; the activity closes only on
    // the positive button. With no context it returns false.
    override fun handleBackPressed(): Boolean {
        context?.let {
            DialogUtils.showCustomDialog(it, "确认放弃本次编辑", "确定", "继续编辑",
                    onPositiveCallback = MaterialDialog.SingleButtonCallback { _, _ -> closeHostActivity() })
            return true
        }
        return false
    }

    override fun showAddedItem(position: Int) {
        mAdapter.insertItem(position)
        // Scrolling to the new row keeps it visible, even when it lands below the visible area.
        mRoot.rlvFsbpContent.scrollToPosition(position)
    }

    override fun removeItem(position: Int) {
        mAdapter.removeItem(position)
    }

    override fun refreshItem(position: Int) {
        // Re-runs convert for that row, so its summary text and amount fields are rebound from the
        // bean.
        mAdapter.notifyItemChanged(position)
    }

    companion object Factory {
        fun create(): PromotionsFragment {
            return PromotionsFragment()
        }
    }
}
