/*
 * Shows the set-password form. newInstance stores the phone and PIN as arguments, and
 * createPresenter reads them back to build InitPwdPresenterImpl. onCreateView inflates the layout,
 * wires the title bar and the confirm button, then attaches the presenter. A tap on confirm hands
 * the typed text to the presenter, which calls onPasswordSet on success, and the fragment then
 * opens the bottom navigation screen and closes its activity.
 */
package com.cyvonia.business.takeaway.container.login.initpwd

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.base.BaseFragment
import com.cyvonia.business.takeaway.container.bottomnavigation.BottomNavigationActivity
import com.cyvonia.business.takeaway.tool.onClickThrottled
import com.cyvonia.business.uilib.util.withArguments
import com.cyvonia.business.uilib.widget.RoundCornerButton
import kotlinx.android.synthetic.main.fragment_login_init_pwd.view.*

/**
 * 修改密码
 */
class InitPwdFragment : BaseFragment(), InitPwdContract.InitPwdView {

  private lateinit var mRoot: View

  init {
    setupViewPageTrack(pageName = "登录设置密码")
  }

  override fun createPresenter(): InitPwdContract.InitPwdPresenter {
    // These keys must match the ones written in newInstance, or the presenter gets no phone or
    // PIN.
    return InitPwdPresenterImpl(this, arguments.getString("phone"), arguments.getString("pin"))
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    mRoot = inflater.inflate(R.layout.fragment_login_init_pwd, container, false)

    setupTitleBar()
    setupSureButton()

    presenter.attach()
    return mRoot
  }

  private fun setupTitleBar() {
    setUpHeadBar(mRoot, "设置密码")
  }

  private fun setupSureButton() {
    val button: RoundCornerButton = mRoot.rcbFlipSure

    // Throttling drops rapid repeat taps, so a single confirmation does not send several requests.
    button.onClickThrottled(disposables) {
      val passwordView: EditText = mRoot.tvFlipPwdEdit
      val password = passwordView.text.toString()
      presenter.setPassword(password)
    }
  }

  override fun onPasswordSet() {
    BottomNavigationActivity.start(context)
    // Finishing the host activity takes the login flow off the back stack, so Back does not return
    // to it.
    activity?.finish()
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  companion object {
    fun newInstance(phone: String, pin: String): InitPwdFragment {
      return withArguments(InitPwdFragment()) { bundle ->
        bundle.putString("phone", phone)
        bundle.putString("pin", pin)
      }
    }
  }

}
