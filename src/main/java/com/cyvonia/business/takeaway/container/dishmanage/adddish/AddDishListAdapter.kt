/*
 * Renders one flat list that mixes category header rows and dish rows, picking each row's layout
 * from the item's type. Header rows only show their category text. Dish rows show a checkbox with
 * the dish name and forward clicks on the info text and the checkbox as child clicks, which the
 * screen handles.
 */
package com.cyvonia.business.takeaway.container.dishmanage.adddish

import android.widget.CheckBox
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.uilib.recyclerview.MyBaseViewHolder

class AddDishListAdapter(data: List<MultiItemEntity>)
    : BaseMultiItemQuickAdapter<MultiItemEntity, MyBaseViewHolder>(data) {

    /**
     * Each item type is mapped to its own layout; an item whose type is not registered here has no
     * layout.
     */
    init {
        addItemType(ItemDishCategory.CATEGORY, R.layout.item_dish_category)
        addItemType(AddDishInfo.INFO, R.layout.item_dish_add_to_group)
    }

    override fun convert(helper: MyBaseViewHolder?, item: MultiItemEntity?) {
        bindItem(helper, item)
    }

    protected fun bindItem(helper: MyBaseViewHolder?, item: MultiItemEntity?) {
        if (helper == null || item == null) {
            return
        }
        // The row type comes from the item's own getItemType, so each cast below matches the item
        // it is applied to.
        when (helper.itemViewType) {
            ItemDishCategory.CATEGORY -> {
                val dishCategory = item as ItemDishCategory
                helper.setText(R.id.tvIgcTitle, dishCategory.category)
            }
            AddDishInfo.INFO -> {
                val info = item as AddDishInfo
                val checkBox = helper.getView<CheckBox>(R.id.cbIgatgCheckBox)
                // A dish already in a group cannot be toggled and always shows as checked, even
                // though its isSelected stays false.
                checkBox.isEnabled = !info.isInGroup
                helper.setText(R.id.cbIgatgCheckBox, info.dishInfo.name)
                        .setChecked(R.id.cbIgatgCheckBox, info.isSelected || info.isInGroup)
                        .addOnClickListener(R.id.tvIgatgInfo)
                        .addOnClickListener(R.id.cbIgatgCheckBox)
            }
        }
    }

}
