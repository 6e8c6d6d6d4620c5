/*
 * Shows the delivery settings screen with two rows: a self-delivery row that is always checked and
 * locked, and a third-party row driven by the "dada" partner. refreshPartners reads
 * Store.Session.currentBusiness and sets that row's state, the isDadaSelected flag and the summary
 * text. Taps on the row then flip the flag, and the header's save button passes it to
 * DeliveryPartnersPresenter. The presenter is attached only after the view is built, and it calls
 * refreshPartners again on business info changes. When the partner is bound, the summary carries a
 * clickable span that opens DeliveryAgreementFragment.
 */
package com.cyvonia.business.takeaway.container.settings.delivery

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.ResourceIds.ViewIds
import com.cyvonia.business.takeaway.base.BaseFragment
import com.cyvonia.business.takeaway.model.Store
import com.cyvonia.business.takeaway.tool.onClickThrottled
import com.cyvonia.business.uilib.util.FragmentNavigator
import com.cyvonia.business.uilib.util.ResourceUtils
import com.cyvonia.business.uilib.widget.CustomFontTextView

class DeliveryPartnersFragment : BaseFragment(), DeliveryContract.PartnersView {

    companion object Factory {
        fun newInstance(): DeliveryPartnersFragment {
            return DeliveryPartnersFragment()
        }
    }

    private lateinit var rootView: View
    /**
     * Pending choice for the "dada" partner: refreshPartners sets it from the stored config, row
     * taps flip it, and save sends it.
     */
    private var isDadaSelected = false

    /**
     * Styles the agreement link in brand blue with no underline, and a tap on it opens the
     * agreement screen.
     */
    private val agreementSpan = object : ClickableSpan() {
        override fun onClick(widget: View?) = openDeliveryAgreement()

        override fun updateDrawState(ds: TextPaint?) {
            super.updateDrawState(ds)
            ds?.color = ResourceUtils.getColor(R.color.brand_color_blue)
            ds?.isUnderlineText = false
        }
    }

    override fun createPresenter() = DeliveryPartnersPresenter(this)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // rootView is lateinit, so it must be assigned before setUpView runs or attach can trigger
        // refreshPartners.
        rootView = inflater.inflate(R.layout.fragment_settings_delivery_partners, container, false)

        setUpView()
        presenter.attach()

        return rootView
    }

    private fun setupOtherPartnerToggle() {
        val box = rootView.findViewById<View>(ViewIds.inFsdpOther)
        // The whole row is the tap target: each throttled tap inverts the checkbox and copies its
        // new state into isDadaSelected.
        box.onClickThrottled(disposables = disposables) { v ->
            v.findViewById<CheckBox>(ViewIds.ctvIbwCheckbox)
                .isChecked = !v.findViewById<CheckBox>(ViewIds.ctvIbwCheckbox).isChecked

            isDadaSelected = v.findViewById<CheckBox>(ViewIds.ctvIbwCheckbox).isChecked
        }
    }

    private fun setUpView() {
        // Saving sends the current flag, and the host activity closes only after the presenter
        // reports success.
        setUpHeadBar(rootView, title = "配送方式",
            rightTitle = "保存",
            onRightImgClick = {
                presenter.setPartnerEnabled(isDadaSelected) { closeHostActivity() }
            })

        refreshPartners()
        // Self-delivery is shown checked but disabled, so the user cannot turn it off.
        bindDeliveryItem(rootView.findViewById(ViewIds.inFsdpSelf), true, false, "自配送")
    }

    override fun refreshPartners() {
        val business = Store.Session.currentBusiness

        // Detaches any checked-change listener so that the setChecked call in bindDeliveryItem
        // fires nothing.
        rootView.findViewById<View>(ViewIds.inFsdpOther)
            .findViewById<CheckBox>(ViewIds.ctvIbwCheckbox)
            .setOnCheckedChangeListener(null)

        val deliveryConfig = business.deliveryConfigs
        val isDadaBound = deliveryConfig.isBindDada
        rootView.findViewById<View>(ViewIds.inFsdpOther).isEnabled = isDadaBound

        if (isDadaBound) {
            setupOtherPartnerToggle()
        }

        // Example: isBindDada true with partners ["dada"] gives a checked, enabled row, while
        // isBindDada false gives an unchecked, disabled row whatever the list holds.
        isDadaSelected = if (isDadaBound) deliveryConfig.deliveryPartners.contains("dada") else false
        bindDeliveryItem(rootView.findViewById(ViewIds.inFsdpOther), isDadaSelected, isDadaBound,
                "第三方配送")


        if (isDadaBound) {
            bindAgreementSummary()
        } else {
            // An unbound partner gets a fixed notice in place of the agreement link.
            rootView.findViewById<CustomFontTextView>(ViewIds.inFsdpSummary).text =
                    "暂未开通，该配送方式自动呼叫配送员，请联系您的客户成功专员进行开通"
        }
    }

    private fun bindAgreementSummary() {
        // Needs to use SpannableString here.
        val text = getString(R.string.settings_delivery_agreement)
        // The string resource needs at least seven characters, otherwise the span start is
        // negative and setSpan throws.
        val spannable = SpannableString(text)
        // The last 7 characters form the clickable agreement link.
        spannable.setSpan(agreementSpan, text.length - 7, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        with (rootView.findViewById<CustomFontTextView>(ViewIds.inFsdpSummary)) {
            // A transparent highlight hides the tap flash, and LinkMovementMethod is what lets the
            // ClickableSpan receive clicks.
            highlightColor = ResourceUtils.getColor(android.R.color.transparent)
            this.text = spannable
            movementMethod = LinkMovementMethod.getInstance()
        }
    }

    /**
     * Sets the enabled state of the checkbox only, not the row; refreshPartners enables or
     * disables the row separately.
     */
    private fun bindDeliveryItem(view: View, checked: Boolean, enabled: Boolean,
                                 title: String) {
        with(view) {
            findViewById<CheckBox>(ViewIds.ctvIbwCheckbox)
                .isChecked = checked
            findViewById<CheckBox>(ViewIds.ctvIbwCheckbox)
                .isEnabled = enabled
            findViewById<CustomFontTextView>(ViewIds.ctvIbwTitle).text = title
        }
    }

    private fun openDeliveryAgreement() {
        FragmentNavigator.switchFragment(fragmentManager,
                this,
                DeliveryAgreementFragment.Factory.newInstance(),
                R.id.contentFrame)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
