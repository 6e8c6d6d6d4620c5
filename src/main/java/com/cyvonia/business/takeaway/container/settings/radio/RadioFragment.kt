/*
 * Shows a radio list for one setting. The switch type and current choice come from the fragment
 * arguments, are read when the presenter is created, and are used to get the head-bar label and
 * the list items from the presenter. A click is passed to the presenter along with a callback that
 * reads back the checked item. onChoiceChanged instead receives the new choice directly and
 * rebuilds the head bar, the list and the click listener.
 */
package com.cyvonia.business.takeaway.container.settings.radio

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.base.BaseFragment
import com.cyvonia.business.uilib.constants.AppConstants
import com.cyvonia.business.uilib.util.FragmentBundler
import com.cyvonia.business.uilib.widget.radioview.RadioListView

class RadioFragment : BaseFragment(), RadioContract.RadioView {
  private lateinit var mRoot: View
  private var switchType = 0
  private var defaultChoice = ""

  override fun createPresenter(): RadioContract.RadioPresenter {
    // Missing arguments default to 0 and an empty choice.
    switchType = arguments.getInt("switch_type", 0)
    defaultChoice = arguments.getString("default_choice", "")
    return RadioSettingsPresenter(this)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    mRoot = inflater.inflate(R.layout.fragment_settings_switch_business, container, false)
    setUpView()
    setUpListener()
    (mPresenter as RadioContract.RadioPresenter).attach()
    return mRoot
  }

  private fun setUpListener() {
    // Each click sends the fragment's switchType, and the lambda runs obtainLastChoice once the
    // presenter has applied the change.
    mRoot.findViewById<RadioListView>(R.id.rvFssbRadioView).setOnRadioListClickListener { radioItem -> (mPresenter as RadioContract.RadioPresenter).onItemSelected(switchType, radioItem) { obtainLastChoice() } }
  }

  /**
   * After a change has been saved, the item the list now shows checked becomes the current choice.
   */
  private fun obtainLastChoice() {
    // If no item is checked, the previous choice is kept; this does not redraw the head bar.
    defaultChoice = (mPresenter as RadioContract.RadioPresenter).getItems().firstOrNull { it.isCheck }?.title ?: defaultChoice
  }

  override fun onChoiceChanged(lastChoice: String) {
    defaultChoice = lastChoice
    setUpView()
    setUpListener()
  }

  private fun setUpView() {
    setUpHeadBar(mRoot, (mPresenter as RadioContract.RadioPresenter).getChoiceLabel(switchType, defaultChoice))
    mRoot.findViewById<RadioListView>(R.id.rvFssbRadioView).setUpRadioList((mPresenter as RadioContract.RadioPresenter).getItems(), AppConstants.RadioIndex.zeroIndex)
    mRoot.findViewById<RadioListView>(R.id.rvFssbRadioView).supportMove = true
  }

  companion object RadioFragmentFactory {
    fun create(switchType: Int, switchChoice: String): RadioFragment {
      return FragmentBundler.withArguments(RadioFragment()) {
        it.putInt("switch_type", switchType)
        it.putString("default_choice", switchChoice)
      }
    }
  }
}
