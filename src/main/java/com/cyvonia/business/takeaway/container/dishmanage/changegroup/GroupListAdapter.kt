/*
 * Binds each DishGroupInfo to a row that shows its name, blue when its uid equals selectedUid and
 * grey otherwise. It registers the text as a clickable child so the dialog's item-child handler
 * receives the tap.
 */
package com.cyvonia.business.takeaway.container.dishmanage.changegroup

import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.model.info.DishGroupInfo
import com.cyvonia.business.uilib.recyclerview.MyBaseQuickAdapter
import com.cyvonia.business.uilib.recyclerview.MyBaseViewHolder
import com.cyvonia.business.uilib.util.ResourceUtils

class GroupListAdapter(layoutResId: Int, data: List<DishGroupInfo>,
    private val selectedUid: String?) :
    MyBaseQuickAdapter<DishGroupInfo, MyBaseViewHolder>(layoutResId, data) {

  /**
   * Both colors are looked up once per adapter, not on every bind.
   */
  private val selectedColor = ResourceUtils.getColor(R.color.brand_color_blue)
  private val normalColor = ResourceUtils.getColor(R.color.grey_3)

  override fun convert(holder: MyBaseViewHolder?, info: DishGroupInfo?) {
    info?.let {
      holder?.setText(R.id.tvIcgText, it.name)
          ?.setTextColor(R.id.tvIcgText,
              if (selectedUid == it.uid) selectedColor else normalColor)
          ?.addOnClickListener(R.id.tvIcgText)
    }
  }

}
