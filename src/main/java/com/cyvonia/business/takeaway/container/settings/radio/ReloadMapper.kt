package com.cyvonia.business.takeaway.container.settings.radio

import com.google.gson.JsonObject
import com.cyvonia.business.takeaway.network.StoreSettingsApi
import io.reactivex.b.h
import io.reactivex.v

/**
 * 重新拉取商户信息
 */
internal class ReloadMapper(private val phoneId: String) : h<JsonObject, v<out Any>> {
    /**
     * The bind result is ignored. Manager business info is pulled again for the given phoneId.
     */
    override fun apply(t: JsonObject): v<out Any> {
        return reload(t)
    }

    /**
     * 拉取一次商户信息
     */
    private fun reload(response: JsonObject): v<out Any> {
        return StoreSettingsApi.pullManagerBusinessInfo(phoneId)
    }
}
