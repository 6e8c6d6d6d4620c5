/*
 * Reads the push SDK's client id and asks for an application restart when the SDK has none yet.
 */
package com.cyvonia.business.takeaway.tool

import android.text.TextUtils
import com.igexin.sdk.PushManager
import com.cyvonia.business.takeaway.TakeawayApplicationLike
import com.cyvonia.business.uilib.constants.Messages
import com.cyvonia.business.uilib.util.LogUtils

/**
 * 个推SDK助手
 */
object PushHelper {

    /**
     * Returns the object itself, for callers that expect an instance accessor.
     */
    val instance: PushHelper get() = this

    /**
     * 获取推送ClientId，为空时重启应用
     */
    val pushId: String? get() {
        val app = TakeawayApplicationLike.instance.application
        LogUtils.debug("UtilPush", "getPushId ${PushManager.getInstance().getClientid(app)}")

        // Each use queries the SDK again; the value returned below comes from a fresh call, not
        // from the one checked here.
        if (TextUtils.isEmpty(PushManager.getInstance().getClientid(app))) {
            TakeawayApplicationLike.instance.reStartApplication(Messages.pushIdEmpty)
        }

        return PushManager.getInstance().getClientid(app)
    }
}
