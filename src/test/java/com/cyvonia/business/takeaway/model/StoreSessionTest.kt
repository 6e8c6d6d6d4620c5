/*
 * Checks two behaviours of Store.Session. Storing a login reply makes its fields and its derived
 * role readable, and replacing the business-group config with notifyChange posts exactly one
 * BusinessGroupConfigChangedEvent on RxBus. The model objects are built with Gson from JSON, as
 * server replies are read. The second test launches the app first so the session has preferences
 * to write to.
 */
package com.cyvonia.business.takeaway.model

import com.cyvonia.business.takeaway.constants.Constants
import com.cyvonia.business.takeaway.model.event.BusinessGroupConfigChangedEvent
import com.cyvonia.business.takeaway.model.info.AccountLoginInfo
import com.cyvonia.business.takeaway.model.info.BusinessGroupConfigInfo
import com.cyvonia.business.takeaway.tool.RxBus
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import com.cyvonia.business.takeaway.testing.StandInTestRunner
import com.cyvonia.business.takeaway.testing.launchApp
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(StandInTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class StoreSessionTest {

    @Test
    fun loginReplySetsTheSessionThatCallersRead() {
        val reply = """{"bg_count":1,"business_groups":[{"name":"总店","pic":"","uid":"bg-1"}],
            "businesses":[],"id":"manager-1","init_password":false,"key":"hawk-1","token":"jwt-1"}"""
        // The session is shared between tests, and the role checked below depends on no store
        // being chosen, so the current business is cleared first.
        Store.Session.setCurrentBusiness(null)
        Store.Session.setAccountLoginInfo(Gson().fromJson(reply, AccountLoginInfo::class.java))

        // The reply carries the account's id under "id", which the model exposes as phoneId.
        assertEquals("manager-1", Store.Session.accountLoginInfo.phoneId)
        // A boss with no store chosen sees the whole group.
        assertEquals(Constants.AccountRole.BOSS_ALL, Store.Session.accountRole)
    }

    @Test
    fun configChangePostsTheOldAndNewConfig() {
        // The preferences the session writes belong to the running app.
        launchApp()
        val oldConfig = config("bg-1", true)
        val newConfig = config("bg-2", false)
        Store.Session.setBusinessGroupConfigInfo(oldConfig)
        // Subscribing only after the old config is stored keeps that first store out of the
        // recorded events, whatever it posts.
        val events = RxBus.observe(BusinessGroupConfigChangedEvent::class.java).test()

        Store.Session.setBusinessGroupConfigInfo(newConfig, notifyChange = true)

        // single() fails if the change posted no event or more than one.
        val event = events.values().single()
        // assertSame compares identity, so the event must carry the very objects that were passed
        // in, not copies.
        assertSame(oldConfig, event.oldConfig)
        assertSame(newConfig, event.newConfig)
        assertSame(newConfig, Store.Session.businessGroupConfigInfo)
    }

    /**
     * Only uid and enable_takeaway vary between calls; every other field is the same fixed JSON.
     */
    private fun config(uid: String, enableTakeaway: Boolean) = Gson().fromJson("""{"created_at":"2026-12-01T08:00:00.000",
        "delivery_configs":{"base_price":20.0,"bind_with_dada":false,"delivery_distance":3.0,"delivery_price":5.0,
        "dada_shop_num":"","delivery_partners":["self"]},"dish_categories":[],"enable_autonomy":false,
        "enable_takeaway":$enableTakeaway,"points_add_trade_usages":[],"points_exchange_trade_usages":[],
        "prepay_trade_usages":["takeaway"],"status":"normal","uid":"$uid","updated_at":"2026-12-15T16:10:00.000"}""",
            BusinessGroupConfigInfo::class.java)
}
