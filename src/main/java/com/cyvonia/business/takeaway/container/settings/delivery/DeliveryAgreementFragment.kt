/*
 * Shows the agreement page in a SafeWebView and copies the page's title into the header once the
 * page reports it. On destroy the web view is cleared, removed and destroyed before the fragment
 * finishes.
 */
package com.cyvonia.business.takeaway.container.settings.delivery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.ResourceIds
import com.cyvonia.business.takeaway.base.BaseFragmentSimple
import com.cyvonia.business.takeaway.network.NetworkConfig
import com.cyvonia.business.uilib.widget.SafeWebView

class DeliveryAgreementFragment : BaseFragmentSimple() {

    companion object Factory {
        fun newInstance(): DeliveryAgreementFragment {
            return DeliveryAgreementFragment()
        }
    }

    private lateinit var rootView: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = View.inflate(context, R.layout.fragment_settings_delivery_agreement, null)
        setUpView()
        return rootView
    }

    private fun setUpView() {
        // The header starts empty and is filled by the title callback below.
        setUpHeadBar(rootView, "")
        // The address is webUrl with agreementPath appended directly, with no separator added.
        rootView.findViewById<SafeWebView>(ResourceIds.ViewIds.wvAwvWebView).loadUrl(NetworkConfig.webUrl + NetworkConfig.agreementPath)
        rootView.findViewById<SafeWebView>(ResourceIds.ViewIds.wvAwvWebView).mOnReceiveTitle = { _, title ->
            rootView.findViewById<TextView>(R.id.hbTitle)?.text = title
        }
    }

    /**
     * This runs after onDestroyView, so the web view is reached through the rootView kept from
     * onCreateView.
     */
    override fun onDestroy() {
        (rootView.findViewById<SafeWebView>(ResourceIds.ViewIds.wvAwvWebView))?.clearAndRemove()
        (rootView.findViewById<SafeWebView>(ResourceIds.ViewIds.wvAwvWebView))?.destroy()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
