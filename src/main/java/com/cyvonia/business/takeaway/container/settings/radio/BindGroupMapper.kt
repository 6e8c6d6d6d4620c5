/*
 * Serves as a flatMap step that, once the preceding ResponseInfo arrives, requests binding phoneId
 * to the business group groupUid. The response itself is ignored, so the step only makes the bind
 * wait for the earlier call to succeed.
 */
package com.cyvonia.business.takeaway.container.settings.radio

import com.google.gson.JsonObject
import com.cyvonia.business.takeaway.model.info.ResponseInfo
import com.cyvonia.business.takeaway.network.RxApi
import io.reactivex.functions.Function
import io.reactivex.Single

/**
 * 切换商户组，一
 */
internal class BindGroupMapper(private val phoneId: String, private val groupUid: String) : Function<ResponseInfo, Single<JsonObject>> {
    override fun apply(t: ResponseInfo): Single<JsonObject> {
        return bindGroup(t)
    }

    /**
     * 请求绑定商户组
     */
    private fun bindGroup(response: ResponseInfo): Single<JsonObject> {
        return RxApi.bindBusinessGroup(phoneId, groupUid)
    }
}
