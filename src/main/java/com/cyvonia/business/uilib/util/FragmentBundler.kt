package com.cyvonia.business.uilib.util

import android.os.Bundle
import android.support.v4.app.Fragment

inline fun <T : Fragment> T.withArguments(onBind: (Bundle) -> Unit): T = this.apply {

    val bundle = Bundle()

    onBind(bundle)

    // Replaces any earlier arguments with the bundle filled by onBind.
    this.arguments = bundle

}
