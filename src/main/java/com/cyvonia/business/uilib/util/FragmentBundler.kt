package com.cyvonia.business.uilib.util

import android.os.Bundle
import android.support.v4.app.Fragment

inline fun <T : Fragment> T.withArguments(onBind: (Bundle) -> Unit): T = this.apply {

    val bundle = Bundle()

    onBind(bundle)

    // Replaces any earlier arguments with the bundle filled by onBind.
    this.arguments = bundle

}

/** The same, called with the fragment as the first argument: withArguments(Frag()) { ... }. */
@JvmName("withArgumentsOf")
inline fun <T : Fragment> withArguments(fragment: T, onBind: (Bundle) -> Unit): T = fragment.withArguments(onBind)

/**
 * The helper above as a member, the way callers reach it: FragmentBundler.withArguments(frag) { }.
 */
object FragmentBundler {
    inline fun <T : Fragment> withArguments(fragment: T, onBind: (Bundle) -> Unit): T = fragment.withArguments(onBind)
}
