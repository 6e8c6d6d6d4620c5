/*
 * Sends analytics through SensorsTracker: some calls set profile properties, some register super
 * properties, and the rest track named events with a JSONObject of properties. Each JSON-building
 * method catches JSONException and only prints it, so a failing put means that event or property
 * set is never sent and the caller sees no error. Values that are null are removed by org.json
 * put, so they never appear as keys.
 */
package com.cyvonia.business.takeaway.tool

import com.cyvonia.business.takeaway.constants.Constants
import com.cyvonia.business.takeaway.model.info.OrderFeedBean
import org.json.JSONException
import org.json.JSONObject

/**
 * Description : 进行事件打点
 */

object EventTracker {
    //设置用户的个人信息
    fun tagBusinessGroup(businessGroupUid: String?, businessGroupName: String?) {
        // Each value is set as its own profile property, one call per key.
        SensorsTracker.profileSet("business_group_uid", businessGroupUid)
        SensorsTracker.profileSet("business_group_name", businessGroupName)
    }

    fun tagBusiness(businessUid: String?, businessName: String?) {
        SensorsTracker.profileSet("business_uid", businessUid)
        SensorsTracker.profileSet("business_name", businessName)
    }


    fun tagUser(businessGroupUid: String?) {
        val properties: JSONObject
        try {
            properties = JSONObject()
            // org.json put with a null value removes the key, so a null uid registers an empty
            // property object.
            properties.put("business_group_uid", businessGroupUid)
            SensorsTracker.registerSuperProperties(properties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    fun tagBusinessUser(businessUid: String?) {
        val properties: JSONObject
        try {
            properties = JSONObject()
            // Same null rule as tagUser: a null uid registers nothing under business_uid.
            properties.put("business_uid", businessUid)
            SensorsTracker.registerSuperProperties(properties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    fun trackProject() {
        // Registers a fixed project name as a single string super property.
        SensorsTracker.registerStringSuperProperty("project", "惠外卖")
    }

    fun trackRestartApp(reason: String) {
        val properties: JSONObject
        try {
            properties = JSONObject()
            // Sent as a RestartApp event whose Message property carries the reason.
            properties.put("Message", reason)
            SensorsTracker.track("RestartApp", properties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    fun track(list: List<String>) {
        // An empty list sends no event at all.
        if (list.isEmpty()) {
            return
        }

        try {
            val properties = JSONObject()
            var index = 0
            for (item in list) {
                // Incremented before use, so keys start at level1; a list ["Orders", "Detail"]
                // gives level1=Orders and level2=Detail.
                index++
                properties.put("level" + index, item)
            }

            SensorsTracker.track("b_app_cyvonia_takeaway_view", properties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    fun track(type: String, orderFeedInfo: OrderFeedBean) {
        // Compares the order's status with each OrderStatus value in turn; only the
        // waiting-for-delivery status appends the order's description, and any unmatched status
        // becomes the unknown-status label.
        val statusStr: String = if (orderFeedInfo.status == Constants.Order.OrderStatus.WfBusinessAccept.status) {
            "待接单"
        } else if (orderFeedInfo.status == Constants.Order.OrderStatus.WfDeliver.status) {
            "待配送" + orderFeedInfo.description
        } else if (orderFeedInfo.status == Constants.Order.OrderStatus.WfSelfDeliver.status) {
            "待商家自配送"
        } else if (orderFeedInfo.status == Constants.Order.OrderStatus.WfDelivermanAccept.status) {
            "待骑手接单"
        } else if (orderFeedInfo.status == Constants.Order.OrderStatus.WfCollect.status) {
            "待骑手取餐"
        } else if (orderFeedInfo.status == Constants.Order.OrderStatus.Delivering.status) {
            "配送中"
        } else if (orderFeedInfo.status == Constants.Order.OrderStatus.Delivered.status) {
            "已完成"
        } else if (orderFeedInfo.status == Constants.Order.OrderStatus.Closed.status) {
            "已关闭"
        } else {
            "未知状态"
        }

        try {
            val properties = JSONObject()
            // A null order number drops the orderId key rather than sending null.
            properties.put("orderId", orderFeedInfo.orderNumber)
            properties.put("type", type)
            properties.put("status", statusStr)
            SensorsTracker.track("b_app_cyvonia_takeaway_click_orderCard", properties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }


    fun trackStatusSelected(type: String) {
        try {
            val properties = JSONObject()
            // The selected history status is sent as the only property, type.
            properties.put("type", type)
            SensorsTracker.track("b_app_cyvonia_takeaway_click_orderHistoryStatus", properties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    fun trackDishManagement(type: String) {
        try {
            val properties = JSONObject()
            // Dish-management clicks carry just their type string.
            properties.put("type", type)
            SensorsTracker.track("b_app_cyvonia_takeaway_click_dishManagement", properties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    fun trackEditDish(type: String) {
        try {
            val properties = JSONObject()
            // Same shape as the other click events: one type property under its own event name.
            properties.put("type", type)
            SensorsTracker.track("b_app_cyvonia_takeaway_click_editDish", properties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    fun trackAddDish(type: String) {
        try {
            val properties = JSONObject()
            properties.put("type", type)
            // Add-dish clicks carry just their type string.
            SensorsTracker.track("b_app_cyvonia_takeaway_click_addDish", properties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    fun trackAddGroup(comeFrom:String?) {
        try {
            val properties = JSONObject()
            // A null comeFrom leaves the event with no properties, since put with null removes the
            // key.
            properties.put("comeFrom",comeFrom)
            SensorsTracker.track("b_app_cyvonia_takeaway_click_addGroup", properties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    fun trackDishSort(type: String) {
        try {
            val properties = JSONObject()
            // Dish-sort clicks carry just their type string.
            properties.put("type", type)
            SensorsTracker.track("b_app_cyvonia_takeaway_click_dishSort", properties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    fun trackDateFilter(type: String, page: String) {
        try {
            val properties = JSONObject()
            properties.put("type", type)
            // Both keys go into one event, so the same filter type is recorded separately for each
            // page.
            properties.put("page", page)
            SensorsTracker.track("b_app_cyvonia_takeaway_click_dateFilter", properties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

}
