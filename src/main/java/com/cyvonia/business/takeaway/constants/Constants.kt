/*
 * Groups app-wide constants into nested objects: enums that pair a wire string (value, status or
 * action) with a Chinese display hint, plus small selectors that pick a string from a flag or a
 * font style. Callers send the first field and show the hint to users.
 */
package com.cyvonia.business.takeaway.constants

import com.cyvonia.business.takeaway.model.Store

object Constants {
    object Settings {
        enum class EditType {
            BUSINESS_PHONE,
            DELIVERY_BASE_PRICE,
            DELIVERY_PRICE,
            DELIVERY_DISTANCE,
            PRINT_COUNT
        }
    }

    object Dish {
        enum class Scenarios(val value:String,val hint:String){
            TAKE_AWAY("takeaway","外卖"),
            DINE_IN("dine_in","堂食")
        }

        enum class Status(val value: String, val hint: String) {
            IN_STOCK("in_stock", "在售"),
            OUT_OF_STOCK("out_of_stock", "已下架"),
            DELETED("deleted", "已删除")
        }

        enum class ChangeStatus(val action: String, val hint: String) {
            IN_STOCK("in_stock", "上架商品"),
            OUT_OF_STOCK("out_of_stock", "下架商品")
        }
    }

    object TokenSelector {
        fun selectToken(debug: Boolean): String = (if (debug) "YOUR_DEBUG_APP_ID" else "YOUR_RELEASE_APP_ID")
    }

    object Order {
        /**
         * Four waiting states (WfDeliver, WfSelfDeliver, WfDelivermanAccept, WfCollect) share the
         * hint 待配送, so a hint cannot be mapped back to one status; look statuses up by the status
         * string instead.
         */
        enum class OrderStatus(val status: String, val hint: String) {
            WfBusinessAccept("wf_business_accept", "待接单"),
            WfDeliver("wf_deliver", "待配送"),
            WfSelfDeliver("wf_self_deliver", "待配送"),
            WfDelivermanAccept("wf_deliverman_accept", "待配送"),
            WfCollect("wf_collect", "待配送"),
            Delivering("delivering", "配送中"),
            Delivered("delivered", "已完成"),
            Closed("closed", "已关闭")
        }
    }

    object API {
        enum class IntervalType(val value: String) {
            DAY("day"),
            WEEK("week"),
            MONTH("month"),
            QUARTER("quarter"),
            YEAR("year")
        }
    }

    object FontFileResolver {
        /**
         * The when has no else branch, so adding a Store.Font.Style value forces a new branch
         * here; the file names keep their upper-case TTF extension exactly as given.
         */
        fun getFontFileName(style: Store.Font.Style): String =
                when (style) {
                    Store.Font.Style.Bold -> "font_bold.TTF"
                    Store.Font.Style.NotBold -> "font.TTF"
                }
    }

    enum class RefreshType {
        FIRST_TIME,
        PULL_DOWN,
        PULL_UP
    }

    enum class AccountRole {
        BOSS_ALL,
        BOSS_ONE,
        MANAGER
    }
}
