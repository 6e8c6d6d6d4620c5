/*
 * Serves as a flatMap step that ignores the incoming JsonObject and, once it arrives, reloads the
 * manager's business info for phoneId through StoreSettingsApi, leaving the result type open as
 * Any.
 */
package com.cyvonia.business.takeaway.container.settings.radio

import com.google.gson.JsonObject
import com.cyvonia.business.takeaway.network.StoreSettingsApi
import io.reactivex.functions.Function
import io.reactivex.Single

/**
 * 重新拉取商户信息
 */
internal class ReloadMapper(private val phoneId: String) : Function<JsonObject, Single<out Any>> {
    override fun apply(t: JsonObject): Single<out Any> {
        return reload(t)
    }

    /**
     * 拉取一次商户信息
     */
    private fun reload(response: JsonObject): Single<out Any> {
        return StoreSettingsApi.pullManagerBusinessInfo(phoneId)
    }
}
