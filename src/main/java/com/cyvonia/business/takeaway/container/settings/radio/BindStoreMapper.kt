/*
 * Serves as a flatMap step that ignores the preceding ResponseInfo and, for the logged-in phone,
 * pulls either one business or the active business group's config. isBusiness chooses which.
 */
package com.cyvonia.business.takeaway.container.settings.radio

import android.os.Parcelable
import com.cyvonia.business.takeaway.model.Store
import com.cyvonia.business.takeaway.model.info.ResponseInfo
import com.cyvonia.business.takeaway.network.RxApi
import io.reactivex.functions.Function
import io.reactivex.Single

/**
 * 切换门店
 */
internal class BindStoreMapper(private val isBusiness: Boolean, private val businessUid: String?) : Function<ResponseInfo, Single<out Parcelable>> {

    override fun apply(t: ResponseInfo): Single<out Parcelable> {
        return requestStoreBinding(t)
    }

    /**
     * 拉取门店或商户组配置
     */
    private fun requestStoreBinding(response: ResponseInfo): Single<out Parcelable> {
        return if (isBusiness)
            // businessUid must be non-null whenever isBusiness is true, or the !! throws
            // NullPointerException.
            RxApi.pullBusiness(Store.Session.getAccountLoginInfo().phoneId, businessUid!!)
        else RxApi.pullBusinessGroupConfig(Store.Session.getAccountLoginInfo().phoneId,
                Store.Session.getActiveBusinessGroupInfo().uid)
    }
}
