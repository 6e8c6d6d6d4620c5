/*
 * Shows the delivery settings rows for partners, base price, delivery price and distance, all read
 * from Session.currentBusiness.deliveryConfigs. A tap on a price or distance row opens the editor
 * with the current value. A tap on the partners row opens the partners screen, and both replace
 * this fragment in contentFrame. In onCreateView the rows are bound first, then the click
 * handlers, then the presenter is attached. After that the presenter can call refreshPartners to
 * rebind the rows.
 */
package com.cyvonia.business.takeaway.container.settings.delivery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.ResourceIds
import com.cyvonia.business.takeaway.base.BaseFragment
import com.cyvonia.business.takeaway.constants.Constants
import com.cyvonia.business.takeaway.container.settings.update.UpdateFragment
import com.cyvonia.business.takeaway.model.Store.Session
import com.cyvonia.business.takeaway.tool.onClickThrottled
import com.cyvonia.business.uilib.util.FragmentNavigator
import com.cyvonia.business.uilib.util.ResourceUtils
import com.cyvonia.business.uilib.widget.CustomFontTextView

class DeliveryFragment : BaseFragment(), DeliveryContract.PartnersView {

    companion object Factory {
        fun newInstance(): DeliveryFragment {
            return DeliveryFragment()
        }
    }

    private lateinit var rootView: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_settings_delivery, container, false)
        setupToolbar()
        initItemClicks()
        // The presenter is attached only after the views and click handlers exist, so callbacks
        // into refreshPartners find bound rows.
        presenter.attach()
        return rootView
    }

    override fun createPresenter(): DeliveryPartnersPresenter = DeliveryPartnersPresenter(this)

    /**
     * The value is passed as text; for example, a basePrice of 5.0 is sent as "5.0".
     */
    private fun showEditor(type: Constants.Settings.EditType, content: String) {
        val editFragment = UpdateFragment.newInstance(type, content)
        FragmentNavigator.switchFragment(fragmentManager, this, editFragment, R.id.contentFrame)
    }

    private fun initItemClicks() {
        val basePriceView = rootView.findViewById<View>(ResourceIds.ViewIds.inFsdBasePrice)
        // The value is read when the row is tapped rather than when it is bound, so the editor
        // opens with whatever Session holds at that moment.
        basePriceView.onClickThrottled(disposables) { showEditor(Constants.Settings.EditType.DELIVERY_BASE_PRICE, "${Session.currentBusiness.deliveryConfigs.basePrice}") }

        val deliveryPriceView = rootView.findViewById<View>(ResourceIds.ViewIds.inFsdDeliveryPrice)
        deliveryPriceView.onClickThrottled(disposables) { showEditor(Constants.Settings.EditType.DELIVERY_PRICE, "${Session.currentBusiness.deliveryConfigs.deliveryPrice}") }

        val distanceView = rootView.findViewById<View>(ResourceIds.ViewIds.inFsdDeliveryDistance)
        distanceView.onClickThrottled(disposables) { showEditor(Constants.Settings.EditType.DELIVERY_DISTANCE, "${Session.currentBusiness.deliveryConfigs.deliveryDistance}") }

        val partnerView = rootView.findViewById<View>(ResourceIds.ViewIds.inFsdDeliveryPartners)
        // Throttled clicks are tied to disposables, so quick repeated taps do not stack more than
        // one partners screen.
        partnerView.onClickThrottled(disposables) {
            val fragment = DeliveryPartnersFragment.newInstance()
            FragmentNavigator.switchFragment(fragmentManager, this, fragment, R.id.contentFrame)
        }
    }

    private fun setupToolbar() {
        setUpHeadBar(rootView, ResourceUtils.getString(R.string.settings_delivery))
        // Rows are filled here, before the click handlers exist and before the presenter is
        // attached.
        refreshPartners()
    }

    override fun refreshPartners() {
        Session.currentBusiness.deliveryConfigs.let {
            // The two-part label appears only when isBindDada is true and deliveryPartners
            // contains "dada"; otherwise only the last part is shown.
            val title = (if (it.isBindDada && it.deliveryPartners.contains("dada")) "第三方配送、"
            else "") + "自配送"
            val partners = rootView.findViewById<View>(ResourceIds.ViewIds.inFsdDeliveryPartners)
            bindItem(partners, "配送方式", title)

            val basePrice = rootView.findViewById<View>(ResourceIds.ViewIds.inFsdBasePrice)
            // Prices get a ¥ prefix and the distance gets a km suffix, so a basePrice of 5.0 shows
            // as "¥5.0" and a distance of 3.0 as "3.0km".
            bindItem(basePrice, "起步价", "¥${it.basePrice}")

            val deliveryPrice = rootView.findViewById<View>(ResourceIds.ViewIds.inFsdDeliveryPrice)
            bindItem(deliveryPrice, "配送费", "¥${it.deliveryPrice}")

            val distance = rootView.findViewById<View>(ResourceIds.ViewIds.inFsdDeliveryDistance)
            bindItem(distance, "配送距离", "${it.deliveryDistance}km")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Every call in this fragment uses the default needArrow, so each row shows its arrow.
     */
    private fun bindItem(v: View, title: String, summary: String, needArrow: Boolean = true) {
        v.findViewById<CustomFontTextView>(ResourceIds.ViewIds.tvIsTitle).text = title
        v.findViewById<CustomFontTextView>(ResourceIds.ViewIds.tvIsSummary).text = summary
        // GONE rather than INVISIBLE, so a hidden arrow frees its space in the row.
        v.findViewById<CustomFontTextView>(ResourceIds.ViewIds.tvIsArrowRight).visibility = if (needArrow) View.VISIBLE else View.GONE
    }

}
