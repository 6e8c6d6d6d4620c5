/*
 * Renders a mixed list of finance rows and order-detail rows in one RecyclerView. Each row model
 * reports a type constant from the companion object. The init block maps each constant to a
 * layout, and bindItem switches on the holder's view type to cast the item and fill that layout's
 * text views. A model's type constant and the cast in bindItem must stay paired; if they do not
 * match, the cast throws at bind time.
 */
package com.cyvonia.business.takeaway.container.finance

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.uilib.recyclerview.MyBaseViewHolder
import com.cyvonia.business.uilib.util.buildSpannedText
import com.cyvonia.business.uilib.util.getColor

class RecyclerViewFinanceAdapter(data: List<MultiItemEntity>) :
    BaseMultiItemQuickAdapter<MultiItemEntity, MyBaseViewHolder>(data) {

    /**
     * Each id must be distinct, and each row model class returns exactly one of them from
     * getItemType.
     */
    companion object {
        const val TYPE_ORDER_LIST_DAY = 0
        const val TYPE_FINANCE_DAY = 1

        const val TYPE_ORDER_DETAIL_TITLE = 2
        const val TYPE_ORDER_DETAIL_TITLE_COUNT_AMOUNT = 3
        const val TYPE_ORDER_DETAIL_TITLE_AMOUNT = 4
        const val TYPE_ORDER_DETAIL_DIVIDER = 5
    }

    /**
     * Binds each type id to its layout; the view ids used in bindItem exist only in the layout
     * registered for the same type.
     */
    init {
        addItemType(TYPE_ORDER_LIST_DAY, R.layout.item_orderlist_day)
        addItemType(TYPE_FINANCE_DAY, R.layout.item_finance)

        addItemType(TYPE_ORDER_DETAIL_TITLE, R.layout.item_orderlist_detail_title)
        addItemType(
            TYPE_ORDER_DETAIL_TITLE_AMOUNT,
            R.layout.item_orderlist_detail_title_amount
        )
        addItemType(
            TYPE_ORDER_DETAIL_TITLE_COUNT_AMOUNT,
            R.layout.item_orderlist_detail_title_count_amount
        )
        // The divider gets a layout but has no case in bindItem, so it is shown exactly as
        // inflated.
        addItemType(
            TYPE_ORDER_DETAIL_DIVIDER,
            R.layout.item_orderlist_detail_divider
        )

    }

    /**
     * Holders are created as MyBaseViewHolder, the holder type this adapter names.
     */
    override fun convert(helper: MyBaseViewHolder?, item: MultiItemEntity?) {
        bindItem(helper, item)
    }

    /**
     * Switches on holder.itemViewType rather than on the item, so it relies on the holder having
     * been created from this same item's type. A null holder is skipped, but a null or mismatched
     * item fails at the cast.
     */
    protected fun bindItem(holder: MyBaseViewHolder?, item: MultiItemEntity?) {
        if (holder == null) return
        when (holder.itemViewType) {
            TYPE_ORDER_LIST_DAY -> {
                val dayOrder = item as OrdersInOneDay
                // For example, orderId 12 is shown as #12.
                holder.setText(R.id.tvIodOrderId, "#" + dayOrder.orderId)
                    .setText(R.id.tvIodOrderAmount, dayOrder.orderIncome)
            }
            TYPE_FINANCE_DAY -> {
                val day = item as FinanceDays
                // For example, a totalNum of 5 and a totalIncome of 30.00 are shown as 共5单 and
                // +30.00.
                holder.setText(R.id.tvIodsDate, day.date)
                    .setText(R.id.tvIodsSum, "共${day.totalNum}单")
                    .setText(R.id.tvIodsTotalProfit, "+${day.totalIncome}")
            }

            TYPE_ORDER_DETAIL_TITLE -> {
                val orderDetailTitle = item as OrderDetailTitle
                holder.setText(R.id.tvIodtTitle, orderDetailTitle.titleName)
            }

            TYPE_ORDER_DETAIL_TITLE_COUNT_AMOUNT -> {
                val orderDetailCountAmount = item as OrderDetailTitleCountAmount
                // The name and the bracketed spec go to buildSpannedText as two segments with one
                // colour each: grey_6 for the name and grey_9 for the spec.
                holder.setText(
                    R.id.tvIodtcaTitle, buildSpannedText(
                        arrayOf(
                            orderDetailCountAmount.name,
                            "(${orderDetailCountAmount.spec})"
                        ), null,
                        intArrayOf(
                            getColor(R.color.grey_6),
                            getColor(R.color.grey_9)
                        )
                    )
                )
                    .setText(R.id.tvIodtcaCount, orderDetailCountAmount.count)
                    .setText(R.id.tvIodtcaAmount, orderDetailCountAmount.amount)

            }

            TYPE_ORDER_DETAIL_TITLE_AMOUNT -> {
                val orderDetailTitleAmount = item as OrderDetailTitleAmount
                holder.setText(R.id.tvIodtaOrderId, orderDetailTitleAmount.title)
                    .setText(R.id.tvIodtaOrderAmount, orderDetailTitleAmount.amount)
            }

        }
    }
}
