/*
 * Lets a logged-in user change the password with a verification code. It shows the session's phone
 * number, asks the presenter to send a code when the send label is tapped, and submits the code
 * and new password on confirm. During a resend countdown the presenter calls back into
 * showCountdown and setSendDisabled. After a successful reset it closes the host activity. Views
 * are looked up from rootView, so every callback assumes onCreateView has run.
 */
package com.cyvonia.business.takeaway.container.settings.account.password

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.ResourceIds
import com.cyvonia.business.takeaway.base.BaseFragment
import com.cyvonia.business.takeaway.model.Store
import com.cyvonia.business.takeaway.tool.onClickThrottled
import com.cyvonia.business.uilib.util.KeyboardHelper
import com.cyvonia.business.uilib.util.ResourceUtils
import com.cyvonia.business.uilib.widget.CustomBgTextView
import com.cyvonia.business.uilib.widget.CustomFontTextView
import com.cyvonia.business.uilib.widget.RoundCornerButton

/**
 * @Desc   设置密码
 */
class PasswordEditFragment : BaseFragment(), PasswordEditContract.View {

    private lateinit var rootView: View

    companion object {
        fun create() = PasswordEditFragment()
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_settings_password, container, false)
        initViews()
        setUpListeners()
        (presenter as PasswordEditContract.Presenter).attach()
        return rootView
    }

    private fun setUpListeners() {
        // The phone number always comes from the session, not from an input field, and both fields
        // are read as plain text at tap time.
        rootView.findViewById<RoundCornerButton>(ResourceIds.ViewIds.rcbFspSure).onClickThrottled(disposables) {
            with(presenter as PasswordEditContract.Presenter) {
                resetPassword(
                        Store.Session.accountLoginInfo.phoneId,
                        rootView.findViewById<EditText>(ResourceIds.ViewIds.tvFspPinEdit).text.toString(),
                        rootView.findViewById<EditText>(ResourceIds.ViewIds.tvFspPwdNewEdit).text.toString()
                        , {
                    // Runs only from the presenter's success callback.
                    closeHostActivity()
                })
            }
        }
        rootView.findViewById<CustomBgTextView>(ResourceIds.ViewIds.tvFspSendSummary).onClickThrottled(disposables) {
            (presenter as PasswordEditContract.Presenter).sendCode(Store.Session.accountLoginInfo.phoneId)
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun createPresenter(): PasswordEditPresenter = PasswordEditPresenter(this)

    override fun onDestroy() {
        super.onDestroy()
        // Hides the soft keyboard the two edit fields may have opened.
        KeyboardHelper.hideKeyboard(context!!, rootView)
    }

    private fun initViews() {
        rootView.findViewById<CustomFontTextView>(ResourceIds.ViewIds.tvFspPhone).run {
            text = Store.Session.accountLoginInfo.phoneId
        }
        // Starts idle: the send label is enabled and blue and shows the plain prompt, the same
        // state a finished countdown returns to.
        setSendDisabled(false)
        showCountdown("")
        setUpHeadBar(rootView, ResourceUtils.getString(R.string.settings_fix_pwd))
    }

    override fun showCountdown(time: String) {
        // A blank time shows the initial prompt; any other value shows the resend text with the
        // remaining seconds in brackets. The presenter passes an empty string to reset it.
        rootView.findViewById<CustomBgTextView>(ResourceIds.ViewIds.tvFspSendSummary).text = if (time.isBlank()) "发送验证码" else "重新发送($time)"
    }

    /**
     * Disabling blocks taps and greys the label; enabling restores the brand blue.
     */
    override fun setSendDisabled(disabled: Boolean) {
        rootView.findViewById<CustomBgTextView>(ResourceIds.ViewIds.tvFspSendSummary).run {
            isEnabled = !disabled
        }
        rootView.findViewById<CustomBgTextView>(ResourceIds.ViewIds.tvFspSendSummary).run {
            setTextColor(ResourceUtils.getColor(if (!disabled) R.color.brand_color_blue else R.color.grey_9))
        }
    }

}
