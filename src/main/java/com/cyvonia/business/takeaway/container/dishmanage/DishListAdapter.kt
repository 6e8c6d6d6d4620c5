/*
 * Binds DishInfo rows into item_data_dish cards. convert casts each item and hands it to bindDish,
 * which loads the image with a mask and caption, fills the text fields, toggles the shelf buttons
 * and registers child clicks.
 */
package com.cyvonia.business.takeaway.container.dishmanage

import android.graphics.Color
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.model.info.DishInfo
import com.cyvonia.business.uilib.recyclerview.MyBaseViewHolder
import com.cyvonia.business.uilib.util.ImageLoader
import com.cyvonia.business.uilib.util.ResourceUtils

class DishListAdapter(data: List<Any>) : BaseQuickAdapter<Any, MyBaseViewHolder>(R.layout.item_data_dish, data) {
    override fun convert(helper: MyBaseViewHolder?, item: Any?) {
        // The cast throws ClassCastException for any item that is neither DishInfo nor null; a
        // null item reaches bindDish and is skipped.
        bindDish(helper, item as DishInfo?)
    }

    protected fun bindDish(holder: MyBaseViewHolder?, info: DishInfo?) {
        if (holder == null || info == null) {
            return
        }
        val ivDishImg = holder.getView(R.id.ivIdgDishImg) as ImageView
        // Off-shelf dishes get the dark_30 mask and a white caption, while other dishes get a
        // transparent mask and an empty caption, so a reused holder loses any earlier overlay.
        val maskColor = if (info.isOffShelf) ResourceUtils.getColor(R.color.dark_30) else Color.TRANSPARENT
        ImageLoader.loadTextImage(
                ivDishImg,
                info.image,
                R.drawable.default_dish,
                ResourceUtils.getDimenPixelSize(R.dimen.radius_4),
                maskColor,
                if (info.isOffShelf) "已下架" else "",
                ResourceUtils.getDimenPixelSize(R.dimen.font_12),
                Color.WHITE)
        holder.setText(R.id.tvIdgDishName, info.name)
                .setText(R.id.tvIdgDishInfo, info.description)
                .setText(R.id.tvIdgDishPrice, info.getModifiedDisplayPrice())
                .setGone(R.id.tvIdgHitShelf, info.isOffShelf)
                .setGone(R.id.tvIdgOffShelf, !info.isOffShelf)
                .addOnClickListener(R.id.tvIdgRemove)
                .addOnClickListener(R.id.tvIdgEdit)
                .addOnClickListener(R.id.tvIdgHitShelf)
                .addOnClickListener(R.id.tvIdgOffShelf)
    }
}
