/*
 * Consumer that ignores the Throwable it receives and restarts the application with the
 * token-expired message.
 */
package com.cyvonia.business.takeaway.network

import com.cyvonia.business.takeaway.TakeawayApplicationLike
import com.cyvonia.business.uilib.constants.Messages

internal object RestartOnError: io.reactivex.functions.Consumer<Throwable> {
    override fun accept(it:Throwable){
        TakeawayApplicationLike.getInstance().reStartApplication(Messages.instance.tokenExpired)
    }
}
