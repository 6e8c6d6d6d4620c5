/*
 * Binds each dish group to a list row that shows its name and has rename and delete buttons.
 * Binding goes through convert, which hands every item to bindItem.
 */
package com.cyvonia.business.takeaway.container.dishmanage.groupmanage

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.model.info.DishGroupInfo
import com.cyvonia.business.uilib.recyclerview.MyBaseViewHolder

class GroupManageAdapter(data: List<DishGroupInfo>) :
    BaseQuickAdapter<Any, MyBaseViewHolder>(R.layout.item_dish_group, data) {

    override fun convert(helper: MyBaseViewHolder, item: Any) {
        // The cast requires every item to be a DishGroupInfo. Anything else throws a
        // ClassCastException.
        bindItem(helper, item as DishGroupInfo)
    }

    protected fun bindItem(helper: MyBaseViewHolder?, item: DishGroupInfo?) {
        if (helper == null || item == null) return

        // Both buttons are registered as child clicks, so their taps go to the adapter's
        // item-child click listener and not to a whole-row click.
        helper.setText(R.id.tvIggTitle, item.name)
            .addOnClickListener(R.id.tvIggRename)
            .addOnClickListener(R.id.tvIggDel)
    }
}
