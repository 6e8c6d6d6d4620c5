/*
 * Declares the view and presenter interfaces for a single-choice settings list. The presenter
 * supplies the list items and the title label. onItemSelected takes a callback that the fragment
 * uses to read the choice again after a change.
 */
package com.cyvonia.business.takeaway.container.settings.radio

import com.cyvonia.business.takeaway.base.BasePresenter
import com.cyvonia.business.takeaway.base.BaseView
import com.cyvonia.business.uilib.widget.radioview.RadioListView

class RadioContract {
  interface RadioView : BaseView<RadioPresenter> {
    /**
     * 点击选项后导致的数据变化，界面刷新
     */
    fun onChoiceChanged(lastChoice: String)
  }

  interface RadioPresenter : BasePresenter {
    /**
     * RadioListView 初始数据
     */
    fun getItems(): List<RadioListView.RadioItem>

    /**
     * 标题的选中标记
     */
    fun getChoiceLabel(switchType: Int, currentChoice: String): String

    /**
     * 点击某个选项后，对数据的操作
     */
    fun onItemSelected(switchType: Int, radioItem: RadioListView.RadioItem, onChoiceChanged: () -> Unit)
  }
}
