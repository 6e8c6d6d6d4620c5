/*
 * Both getters search the receiver's tree on each read, and rcbFlipSure is typed as uilib's
 * RoundCornerButton, so that id must inflate one.
 */
package kotlinx.android.synthetic.main.fragment_login_init_pwd.view

import android.view.View
import android.widget.EditText
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.uilib.widget.RoundCornerButton

// The views of layout fragment_login_init_pwd that its screens read,
// each looked up in the inflated view by its id.

val View.rcbFlipSure: RoundCornerButton get() = findViewById(R.id.rcbFlipSure)
val View.tvFlipPwdEdit: EditText get() = findViewById(R.id.tvFlipPwdEdit)
