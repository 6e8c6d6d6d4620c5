/*
 * Drives the login screen as the view half of a presenter pair: taps and text edits become
 * presenter calls, and the presenter calls back through the LoginView methods to show countdowns,
 * messages, focus changes or the next screen. Three flags decide which header, hint, input rules
 * and send-pin state are shown: pin mode, reset-password mode and countdown-running. Each toggle
 * re-applies them through resetLoginHead and resetPwd. Account values live in preferences, are
 * read once into the presenter when it is built and are written back by saveAccount. A global
 * layout listener slides the form up while the soft keyboard is open and back down when it closes.
 */
package com.cyvonia.business.takeaway.container.login

import android.os.Bundle
import android.support.v7.widget.CardView
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.base.BaseFragment
import com.cyvonia.business.takeaway.base.BasePresenter
import com.cyvonia.business.takeaway.container.bottomnavigation.BottomNavigationActivity
import com.cyvonia.business.takeaway.container.login.initpwd.InitPwdFragment
import com.cyvonia.business.takeaway.container.settings.about.AboutActivity
import com.cyvonia.business.takeaway.model.Store
import com.cyvonia.business.takeaway.tool.PreferenceDelegate
import com.cyvonia.business.takeaway.tool.onClickThrottled
import com.cyvonia.business.uilib.util.AnimationHelper
import com.cyvonia.business.uilib.util.FragmentNavigator
import com.cyvonia.business.uilib.util.KeyboardHelper
import com.cyvonia.business.uilib.util.LogUtils
import com.cyvonia.business.uilib.util.ResourceUtils
import com.cyvonia.business.uilib.util.ScreenUtils
import com.cyvonia.business.uilib.util.StringHelper
import com.cyvonia.business.uilib.util.ViewUtils
import com.cyvonia.business.uilib.widget.CustomBgTextView
import com.cyvonia.business.uilib.widget.CustomFontEditText
import com.cyvonia.business.uilib.widget.CustomFontTextView
import com.cyvonia.business.uilib.widget.RoundCornerButton
import com.cyvonia.business.uilib.widget.SimpleTextWatcher

class LoginFragment : BaseFragment(), LoginContract.LoginView {

    companion object {
        fun newInstance(): LoginFragment {
            return LoginFragment()
        }
    }

    private lateinit var mRoot: View
    /**
     * Kept so onDestroy can unregister the same listener that monitorSoftKeyboard added.
     */
    private lateinit var mMonitorSoftKeyboard: ViewTreeObserver.OnGlobalLayoutListener
    /**
     * Last keyboard state acted on; each new event is compared with it, so repeated reports of the
     * same state do nothing.
     */
    private var mKeyboardShown = false
    /**
     * False selects the password tab and true the pin tab; the login click passes its negation to
     * the presenter.
     */
    private var mPinLoginMode = false
    /**
     * True while the reset-password group is expanded; it switches the main button from login to
     * resetPassword.
     */
    private var mResetPwdMode = false
    private var mPinCountdownRunning = false
    /**
     * Measured height of the reset-password group, -1 until the post in initAutoLayout runs;
     * resetPwd animates the group between 0 and this value.
     */
    private var mResetLayoutHeight = -1f
    /**
     * Negative, so the form slides upward while the keyboard is open; startTransitionAnimator may
     * replace it with a measured value, which then stays for later hides and shows.
     */
    private var mTranslationDistance = -ResourceUtils.getDimenPixelSize(R.dimen.translation_distance_login).toFloat()
    /**
     * These four values persist in preferences across launches and are written back by
     * saveAccount.
     */
    private var mPhoneId: String by PreferenceDelegate("phone_id", "")
    private var mToken: String by PreferenceDelegate("token", "")
    private var mBgCount: Int by PreferenceDelegate("bg_count", -1)
    private var mBusinessUid: String by PreferenceDelegate("business_uid", "")

    init {
        // Runs in the constructor, so the page name is set before onCreateView.
        setupViewPageTrack(pageName = "登录页")
    }

    override fun createPresenter(): BasePresenter {
        return newPresenter()
    }

    fun newPresenter(): LoginPresenter {
        // The presenter receives the preference values as they stand when it is built; later
        // saveAccount calls update the preferences but not these arguments.
        return LoginPresenter(this, mBgCount, mPhoneId, mToken, mBusinessUid)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRoot = inflater.inflate(R.layout.fragment_login, container, false)
        initAutoLayout()
        setUpListener()
        monitorSoftKeyboard(mRoot)
        // Attached last, so mRoot and the listeners already exist when the presenter starts
        // calling back.
        presenter.attach()
        return mRoot
    }

    override fun saveAccount(bgCount: Int, phoneId: String, token: String, businessUid: String) {
        mBgCount = bgCount
        mPhoneId = phoneId
        mToken = token
        mBusinessUid = businessUid
    }

    private fun monitorSoftKeyboard(view: View) {
        mMonitorSoftKeyboard = KeyboardHelper.addKeyboardListener(view, { show, height ->
            LogUtils.debug(logTag, "monitorSoftKeyboard", mKeyboardShown, show, mKeyboardShown xor show)
            // xor is true only when the new state differs from mKeyboardShown, so two show events
            // in a row start the animation once.
            if (mKeyboardShown.xor(show)) {
                mKeyboardShown = show
                startTransitionAnimator(show, height.toFloat())
            }
        })
    }

    override fun showInitPassword(phone: String, pin: String, pushId: String) {
        val tag = InitPwdFragment::class.java.simpleName
        // Reuses a fragment already registered under the class's simple name, otherwise creates
        // one with the phone and pin.
        val fragment = fragmentManager!!.findFragmentByTag(tag) as InitPwdFragment?
                ?: InitPwdFragment.newInstance(phone, pin)
        FragmentNavigator.addFragment(fragmentManager!!, fragment, R.id.contentFrame)
    }

    private fun startTransitionAnimator(show: Boolean, height: Float) {
        LogUtils.debug(logTag, "startTransitionAnimator", show, mTranslationDistance)
        if (show) {
            // Posted so the positions read below come from a finished layout.
            mRoot.findViewById<CustomFontTextView>(R.id.tvFlResetPwd).post {
                // blueTop is the distance from the reset link's top to the screen bottom and
                // currHeight the gap below the link. Example: screen 1920, link top 1500, link
                // height 60 give 420 and 360. With an 800 px keyboard, 360 lies in 1..799, so the
                // distance becomes 360 - 800 = -440 and the link's bottom lands at the keyboard's
                // top. If the gap already fits the keyboard, the previous distance is kept.
                val blueTop = ScreenUtils.getScreenHeight() - ViewUtils.getViewTop(mRoot.findViewById(R.id.tvFlResetPwd))
                val currHeight = blueTop - mRoot.findViewById<CustomFontTextView>(R.id.tvFlResetPwd).height
                if (1 <= currHeight && height.toInt() - 1 >= currHeight) {
                    mTranslationDistance = currHeight - height
                }

                // The app name fades out and moves only half as far as the form.
                AnimationHelper.animateAlpha(mRoot.findViewById(R.id.tvFlAppName), isShow = false)
                AnimationHelper.animateTranslationY(mRoot.findViewById(R.id.tvFlAppName), 0f, mTranslationDistance / 2)
                AnimationHelper.animateTranslationY(mRoot.findViewById<CardView>(R.id.cvFlContainer), 0f, mTranslationDistance)
                AnimationHelper.animateTranslationY(mRoot.findViewById<RelativeLayout>(R.id.rlContent), 0f, mTranslationDistance)
            }
        } else {
            // Reverses the show branch using the last distance set on show, so each view returns
            // to 0.
            AnimationHelper.animateTranslationY(mRoot.findViewById<RelativeLayout>(R.id.rlContent), mTranslationDistance, 0f)
            AnimationHelper.animateTranslationY(mRoot.findViewById<CardView>(R.id.cvFlContainer), mTranslationDistance, 0f)
            AnimationHelper.animateAlpha(mRoot.findViewById(R.id.tvFlAppName), isShow = true)
            AnimationHelper.animateTranslationY(mRoot.findViewById(R.id.tvFlAppName), mTranslationDistance / 2, 0f)
        }
    }

    override fun showPinCountdown(time: String) {
        // A blank time restores the default label; any other value is shown inside the resend
        // label.
        mRoot.findViewById<CustomBgTextView>(R.id.btnFlSendPin)
                .setText(if (time.isBlank()) "发送验证码" else "重新发送($time)")
    }

    private fun initAutoLayout() {
        // The auto-login area shows only when a saved token exists; clearAutoLogin blanks the
        // token and hides it.
        mRoot.findViewById<FrameLayout>(R.id.flAutoLayout).visibility = if (mToken.isBlank()) View.GONE else View.VISIBLE
        // Posted so the group is measured at full height before it is hidden; resetPwd's height
        // animation depends on that value.
        mRoot.findViewById<LinearLayout>(R.id.llFlResetPwdGroup).post {
            mResetLayoutHeight = mRoot.findViewById<LinearLayout>(R.id.llFlResetPwdGroup).height.toFloat()
            mRoot.findViewById<LinearLayout>(R.id.llFlResetPwdGroup).visibility = View.GONE
            setSendPinEnabled(StringHelper.isMobileNumber(mRoot.findViewById<CustomFontEditText>(R.id.ilFlId).text.toString()))
            // Applies the current modes, both false on a fresh fragment, so the group collapses
            // from its measured height to 0 and the password tab is styled.
            resetPwd(mResetPwdMode)
            resetLoginHead(mPinLoginMode)
        }
    }

    override fun clearAutoLogin() {
        // Only the token is blanked; the other three saved values are written back unchanged.
        saveAccount(mBgCount, mPhoneId, "", mBusinessUid)
        Store.Session.setAccountLoginInfo(null)
        mRoot.findViewById<FrameLayout>(R.id.flAutoLayout).visibility = View.GONE
    }

    override fun showAutoLoginMessage(message: String?) {
        // A null or blank message falls back to a fixed text.
        mRoot.findViewById<CustomFontTextView>(R.id.tvAutoSummary)
                .setText(if (message.isNullOrBlank()) "已完成" else message)
    }

    private fun resetLoginHead(isLoginPin: Boolean) {
        // Styles the two tabs as a pair: the selected one gets a transparent background and brand
        // blue text, the other a grey background and grey text.
        mRoot.findViewById<CustomBgTextView>(R.id.btnFlLoginPin)
                .setBackgroundColor(ResourceUtils.getColor(if (isLoginPin) android.R.color.transparent else R.color.grey_fa))
        mRoot.findViewById<CustomBgTextView>(R.id.btnFlLoginPwd)
                .setBackgroundColor(ResourceUtils.getColor(if (isLoginPin) R.color.grey_fa else android.R.color.transparent))
        mRoot.findViewById<CustomBgTextView>(R.id.btnFlLoginPin)
                .setTextColor(ResourceUtils.getColor(if (isLoginPin) R.color.brand_color_blue else R.color.grey_6))
        mRoot.findViewById<CustomBgTextView>(R.id.btnFlLoginPwd)
                .setTextColor(ResourceUtils.getColor(if (isLoginPin) R.color.grey_6 else R.color.brand_color_blue))

        // fade the send-pin button only when its visibility has to change
        val sendPin = mRoot.findViewById<CustomBgTextView>(R.id.btnFlSendPin)
        if (isLoginPin && sendPin.visibility == View.GONE || !isLoginPin && sendPin.visibility == View.VISIBLE) {
            // Made visible first in both directions so the fade can be seen; doEnd sets the final
            // visibility. Example: switching to pin while it is GONE fades alpha 0 to 1, and
            // switching away fades 1 to 0, then hides it.
            sendPin.visibility = View.VISIBLE
            AnimationHelper.animateFloatValues(*(if (isLoginPin) floatArrayOf(0f, 1f) else floatArrayOf(1f, 0f)),
                    doUpdate = {
                        mRoot.findViewById<CustomBgTextView>(R.id.btnFlSendPin).alpha = it
                    },
                    doEnd = {
                        mRoot.findViewById<CustomBgTextView>(R.id.btnFlSendPin).visibility = if (isLoginPin) View.VISIBLE else View.GONE
                    })
        }

        val etPwd = mRoot.findViewById<CustomFontEditText>(R.id.ilFlPwd)
        // Cleared on every switch, since the field holds a pin in one mode and a password in the
        // other.
        etPwd.setText("")
        etPwd.setHint(if (isLoginPin) "请输入验证码" else "请输入密码")
        // Pin mode caps input at 4 digits and shows it as plain text; password mode removes the
        // cap and masks the text.
        etPwd.filters = if (isLoginPin) arrayOf(InputFilter.LengthFilter(4)) else arrayOf()
        etPwd.inputType = if (isLoginPin) InputType.TYPE_CLASS_NUMBER else InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        etPwd.transformationMethod = if (isLoginPin) HideReturnsTransformationMethod.getInstance() else PasswordTransformationMethod.getInstance()
    }

    private fun resetPwd(isResetPwd: Boolean) {
        mResetPwdMode = isResetPwd
        // All three views are made visible before animating so the fading and resizing parts can
        // be drawn; each doEnd hides whichever ends at alpha 0 or height 0.
        mRoot.findViewById<LinearLayout>(R.id.llFlResetPwdGroup).visibility = View.VISIBLE
        mRoot.findViewById<CustomBgTextView>(R.id.btnFlResetHead).visibility = View.VISIBLE
        mRoot.findViewById<LinearLayout>(R.id.btnFlLoginHead).visibility = View.VISIBLE

        // Cross-fades the two headers: the reset header's alpha is the animated value and the
        // login header's is 1 minus it.
        AnimationHelper.animateFloatValues(*(if (isResetPwd) floatArrayOf(0f, 1f) else floatArrayOf(1f, 0f)),
                doUpdate = {
                    mRoot.findViewById<CustomBgTextView>(R.id.btnFlResetHead).alpha = it
                    mRoot.findViewById<LinearLayout>(R.id.btnFlLoginHead).alpha = 1f - it
                },
                doEnd = {
                    mRoot.findViewById<CustomBgTextView>(R.id.btnFlResetHead).visibility = if (isResetPwd) View.VISIBLE else View.GONE
                    mRoot.findViewById<LinearLayout>(R.id.btnFlLoginHead).visibility = if (isResetPwd) View.GONE else View.VISIBLE
                })

        // Grows or shrinks the group between 0 and mResetLayoutHeight, the height initAutoLayout
        // measured.
        AnimationHelper.animateFloatValues(*(if (isResetPwd) floatArrayOf(0f, mResetLayoutHeight) else floatArrayOf(mResetLayoutHeight, 0f)),
                doUpdate = {
                    ViewUtils.setViewHeight(mRoot.findViewById(R.id.llFlResetPwdGroup), it.toInt())
                },
                doEnd = {
                    mRoot.findViewById<LinearLayout>(R.id.llFlResetPwdGroup).visibility = if (isResetPwd) View.VISIBLE else View.GONE
                })

        // The reset link's label and the main button's label flip with the mode.
        mRoot.findViewById<CustomFontTextView>(R.id.tvFlResetPwd)
                .text = if (isResetPwd) "取消" else "忘记密码？"
        mRoot.findViewById<RoundCornerButton>(R.id.btnFlLogin)
                .text = if (isResetPwd) "确定" else "登录"
    }

    /**
     * Enabling sets the border and text to brand blue; disabling sets both to grey.
     */
    private fun setSendPinEnabled(enabled: Boolean) {
        mRoot.findViewById<CustomBgTextView>(R.id.btnFlSendPin).isEnabled = enabled
        mRoot.findViewById<CustomBgTextView>(R.id.btnFlSendPin)
                .setBgNormalBorderColor(ResourceUtils.getColor(if (enabled) R.color.brand_color_blue else R.color.grey_cd))
        mRoot.findViewById<CustomBgTextView>(R.id.btnFlSendPin)
                .setTextColor(ResourceUtils.getColor(if (enabled) R.color.brand_color_blue else R.color.grey_cd))
    }

    override fun setPinCountdownRunning(running: Boolean) {
        mPinCountdownRunning = running
        // While running is true, send-pin is always disabled. While it is false, send-pin is
        // enabled only for a valid mobile number.
        val buttonEnabled = if (mPinCountdownRunning) {
            !mPinCountdownRunning
        } else {
            StringHelper.isMobileNumber(mRoot.findViewById<CustomFontEditText>(R.id.ilFlId).text.toString())
        }
        setSendPinEnabled(buttonEnabled)
    }

    private fun setUpListener() {
        // In reset mode the pwd field holds a pin, because reset mode always shows the pin header;
        // the text of ilFlResetPwd is passed as the third value.
        mRoot.findViewById<RoundCornerButton>(R.id.btnFlLogin).onClickThrottled(disposables) {
            if (mResetPwdMode) {
                presenter.resetPassword(
                        mRoot.findViewById<CustomFontEditText>(R.id.ilFlId).text.toString(),
                        mRoot.findViewById<CustomFontEditText>(R.id.ilFlPwd).text.toString(),
                        mRoot.findViewById<CustomFontEditText>(R.id.ilFlResetPwd).text.toString()
                )
            } else {
                // The first argument is true when the password tab is selected.
                presenter
                        .login(
                                !mPinLoginMode,
                                mRoot.findViewById<CustomFontEditText>(R.id.ilFlId).text.toString(),
                                mRoot.findViewById<CustomFontEditText>(R.id.ilFlPwd).text.toString()
                        )
            }
        }

        mRoot.findViewById<CustomBgTextView>(R.id.btnFlLoginPin).onClickThrottled(disposables) {
            // Tapping the tab that is already selected does nothing, so the field is not cleared.
            if (!mPinLoginMode) {
                mPinLoginMode = true
                resetLoginHead(mPinLoginMode)
            }
        }

        mRoot.findViewById<CustomBgTextView>(R.id.btnFlLoginPwd).onClickThrottled(disposables) {
            if (mPinLoginMode) {
                mPinLoginMode = false
                resetLoginHead(mPinLoginMode)
            }
        }

        mRoot.findViewById<CustomBgTextView>(R.id.btnFlSendPin).onClickThrottled(disposables) {
            // Clickable only after setSendPinEnabled enabled it, which needs a valid mobile number
            // and no running countdown.
            presenter.requestPin(mRoot.findViewById<CustomFontEditText>(R.id.ilFlId).text.toString())
        }

        mRoot.findViewById<CustomFontTextView>(R.id.tvFlResetPwd).onClickThrottled(disposables) {
            // Toggles reset mode first, so the check below reads the new value.
            resetPwd(!mResetPwdMode)
            // Entering reset mode always shows the pin header. Leaving it restores the mPinLoginMode
            // choice, which this handler never changes.
            resetLoginHead(if (mResetPwdMode) true else mPinLoginMode)
        }

        mRoot.findViewById<CustomFontTextView>(R.id.tvFlVersionCode).onClickThrottled(disposables) {
            AboutActivity.start(context)
        }

        mRoot.findViewById<CustomFontEditText>(R.id.ilFlId).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                // While mPinCountdownRunning is true, typing never re-enables send-pin;
                // setPinCountdownRunning owns the state then.
                if (!mPinCountdownRunning) {
                    setSendPinEnabled(StringHelper.isMobileNumber(s.toString()))
                }
            }
        })
    }

    override fun onStart() {
        super.onStart()
        // Set on every start, so the version text is refreshed whenever the fragment becomes
        // visible again.
        mRoot.findViewById<CustomFontTextView>(R.id.tvFlVersionCode).text = Store.getVersionText()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the listener stored by monitorSoftKeyboard, so keyboard events stop reaching
        // this fragment.
        mRoot.viewTreeObserver.removeOnGlobalLayoutListener(mMonitorSoftKeyboard)
    }

    override fun showPhone(phone: String) {
        mRoot.findViewById<CustomFontEditText>(R.id.ilFlId).setText(phone)
    }

    override fun focusPassword() {
        mRoot.findViewById<CustomFontEditText>(R.id.ilFlPwd).requestFocus()
    }

    override fun openMainScreen() {
        BottomNavigationActivity.start(context)
        // Finishing the host activity means back navigation from the main screen does not return
        // to login.
        activity?.finish()
    }

    override fun focusPhone() {
        mRoot.findViewById<CustomFontEditText>(R.id.ilFlId).requestFocus()
    }

    override fun applyStyle(style: Store.Font.Style) {
        // Both input fields always take the typeface; Bold also applies it to the login button and
        // app name, NotBold to the version text.
        val tfPrimary = Store.Font.getTypeface(style)
        mRoot.findViewById<CustomFontEditText>(R.id.ilFlId).typeface = tfPrimary
        mRoot.findViewById<CustomFontEditText>(R.id.ilFlPwd).typeface = tfPrimary
        when (style) {
            Store.Font.Style.Bold -> {
                mRoot.findViewById<RoundCornerButton>(R.id.btnFlLogin).typeface = tfPrimary
                mRoot.findViewById<CustomFontTextView>(R.id.tvFlAppName).typeface = tfPrimary
            }
            Store.Font.Style.NotBold -> {
                mRoot.findViewById<CustomFontTextView>(R.id.tvFlVersionCode).typeface = tfPrimary
            }
        }
    }
}
