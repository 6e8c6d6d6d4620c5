/*
 * Dialog button callback that restarts the application with the shared restart message;
 * ExceptionDialogs uses it for error types with no specific handling.
 */
package com.cyvonia.business.takeaway.tool

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.cyvonia.business.takeaway.TakeawayApplicationLike
import com.cyvonia.business.uilib.constants.Messages

internal object RestartAppCallback : MaterialDialog.SingleButtonCallback {

    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
        TakeawayApplicationLike.getInstance().reStartApplication(Messages.instance.exceptionRestart)
    }

}
