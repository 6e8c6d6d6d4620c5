/*
 * Shows the account settings screen: the logged-in phone number and a password row that, when
 * tapped, swaps this fragment for PasswordEditFragment in the same content frame. onCreateView
 * inflates the layout, fills the rows, wires the click and only then attaches the presenter. Every
 * helper reads from rootView, so they all depend on that inflation having run first.
 */
package com.cyvonia.business.takeaway.container.settings.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.ResourceIds
import com.cyvonia.business.takeaway.base.BaseFragment
import com.cyvonia.business.takeaway.container.settings.account.password.PasswordEditFragment
import com.cyvonia.business.takeaway.model.Store
import com.cyvonia.business.takeaway.tool.onClickThrottled
import com.cyvonia.business.uilib.util.FragmentNavigator
import com.cyvonia.business.uilib.util.ResourceUtils
import com.cyvonia.business.uilib.widget.CustomFontTextView

/**
 * @Desc   账号设置fragment
 */
class AccountEditFragment : BaseFragment(), AccountEditContract.View {
    private lateinit var rootView: View


    /**
     * Supplies the presenter that onCreateView casts to the contract type and attaches.
     */
    override fun createPresenter(): AccountEditPresenter = AccountEditPresenter(this)

    companion object {
        fun create() = AccountEditFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_settings_account, container, false)
        setUpItems()
        setUpPasswordClick()
        (presenter as AccountEditContract.Presenter).attach()
        return rootView
    }

    private fun setUpPasswordClick() {
        rootView.findViewById<View>(ResourceIds.ViewIds.inFsaPassword).onClickThrottled(disposables) {
            val passwordEditFragment: PasswordEditFragment = PasswordEditFragment.create()
            // This fragment is passed as the current one, and the password screen takes its place
            // inside the activity's contentFrame.
            FragmentNavigator.switchFragment(fragmentManager, this, passwordEditFragment, R.id.contentFrame)
        }
    }

    private fun setUpItems() {
        //设置
        setUpHeadBar(rootView, ResourceUtils.getString(R.string.settings_account))
        //账号
        rootView.findViewById<CustomFontTextView>(ResourceIds.ViewIds.inFsaAccount).run {
            // The number is read once from the session store, so the row does not change if the
            // session changes while the screen is open.
            text = Store.Session.accountLoginInfo.phoneId
        }
        //密码
        rootView.findViewById<View>(ResourceIds.ViewIds.inFsaPassword).run {
            // Only the title is passed, so the defaults apply: empty summary, arrow shown, switch
            // visibility left as the layout has it.
            bindItem(this, ResourceUtils.getString(R.string.settings_fix_pwd))
        }
    }


    /**
     * All rows share one item layout with two modes. With showSwitch, the summary and arrow hide,
     * the switch shows and isChecked is written only when it differs. Otherwise the summary text
     * is set and the arrow follows showArrow.
     */
    private fun bindItem(view: View, title: String, summary: String = "", showArrow: Boolean = true, showSwitch: Boolean = false, switchChecked: Boolean = false) {
        view.findViewById<CustomFontTextView>(ResourceIds.ViewIds.tvIsTitle).run {
            text = title
        }
        if (showSwitch) {
            view.findViewById<CustomFontTextView>(ResourceIds.ViewIds.tvIsSummary).visibility = View.GONE
            view.findViewById<CustomFontTextView>(ResourceIds.ViewIds.tvIsArrowRight).visibility = View.GONE
            view.findViewById<Switch>(ResourceIds.ViewIds.swIsOpen).visibility = View.VISIBLE
            if (view.findViewById<Switch>(ResourceIds.ViewIds.swIsOpen).isChecked != switchChecked) {
                view.findViewById<Switch>(ResourceIds.ViewIds.swIsOpen).isChecked = switchChecked
            }
        } else {
            view.findViewById<CustomFontTextView>(ResourceIds.ViewIds.tvIsSummary).text = summary
            view.findViewById<CustomFontTextView>(ResourceIds.ViewIds.tvIsArrowRight).visibility = if (showArrow) View.VISIBLE else View.GONE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
