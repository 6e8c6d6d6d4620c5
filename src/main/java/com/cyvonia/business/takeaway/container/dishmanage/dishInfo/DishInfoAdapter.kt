/*
 * Renders one mixed list of SKU rows and property rows. It picks each row's layout by item type
 * and casts the entity to the model that matches that type.
 */
package com.cyvonia.business.takeaway.container.dishmanage.dishInfo

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.model.info.DishPropertyInfo
import com.cyvonia.business.takeaway.model.info.DishSkuInfo
import com.cyvonia.business.uilib.recyclerview.MyBaseViewHolder

class DishInfoAdapter(data: List<MultiItemEntity>) :
    BaseMultiItemQuickAdapter<MultiItemEntity, MyBaseViewHolder>(data) {

  init {
    // 10：规格条目，11：属性条目
    addItemType(10, R.layout.item_dish_info_sku)
    addItemType(11, R.layout.item_dish_info_property)
  }

  override fun convert(helper: MyBaseViewHolder?, entity: MultiItemEntity?) {
    helper?.let {
      when (it.itemViewType) {
        10 -> {
          // Entities that report type 10 must be DishSkuInfo, otherwise this cast throws.
          val info = entity as DishSkuInfo
          with(it) {
            setText(R.id.tvIgisTitle, info.spec)
            // Prices are inserted as stored, with no formatting. A null realStock prints the 无限
            // text instead of a number.
            setText(R.id.tvIgisDetail,
                "￥${info.unitPrice}，餐盒费 ¥${info.boxPrice}，库存 ${info.realStock
                    ?: "无限"}")
          }
        }
        11 -> {
          val info = entity as DishPropertyInfo
          with(it) {
            setText(R.id.tvIgipTitle, info.name)
            // Shows how many values the property has, followed by the 种 counter.
            setText(R.id.tvIgipCount, "${info.values.size}种")
          }
        }
        else -> {}
      }
    }
  }
}
