/*
 * Lets the user edit a dish description in a text box and hands any non-blank result to a callback
 * set by the caller. newInstance stores the starting text in the arguments, and onCreate reads it
 * back. onCreateView inflates the layout, wires the head bar's done action to saveDescription and
 * fills the edit text. Pressing done with text delivers it through mOnEditFinish and closes the
 * host activity. Pressing back asks for confirmation and, if confirmed, closes without delivering
 * anything.
 */
package com.cyvonia.business.takeaway.container.dishmanage.editDishDescription

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.afollestad.materialdialogs.MaterialDialog
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.ResourceIds.ViewIds
import com.cyvonia.business.takeaway.base.BaseFragmentSimple
import com.cyvonia.business.takeaway.tool.ToastHelper
import com.cyvonia.business.uilib.util.DialogUtils
import com.cyvonia.business.uilib.util.KeyboardHelper
import com.cyvonia.business.uilib.util.LogUtils
import com.cyvonia.business.uilib.util.withArguments
import com.cyvonia.business.uilib.widget.CustomFontEditText
import com.cyvonia.business.uilib.widget.CustomFontTextView

class EditDishDescriptionFragment : BaseFragmentSimple() {




    companion object {
        private const val DISH_DESCRIPTION = "dish_description"

        fun newInstance(description: String): EditDishDescriptionFragment =
                withArguments(EditDishDescriptionFragment()) {
                    it.putString(DISH_DESCRIPTION, description)
                }
    }

    private lateinit var mRoot: View

    /**
     * Must be set by the caller before done is pressed; the default does nothing, so an unset
     * callback drops the edited text without notice.
     */
    var mOnEditFinish: (description:String) -> Unit = {}

    private var description : String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        description = arguments.getString(DISH_DESCRIPTION)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRoot = inflater.inflate(R.layout.fragment_edit_dish_description, container, false)
        setUpHeadBar(mRoot,"菜品描述","完成", { saveDescription() })
        setupEditText()
        return mRoot
    }

    private fun saveDescription(){
        val description =mRoot.findViewById<CustomFontEditText>(ViewIds.etFegdDescription).text.toString()
        LogUtils.debug(getLogTag(), "onClickDone",description)
        // Blank text, such as three spaces, shows a toast and keeps the screen open; non-blank
        // text reaches the callback untrimmed, surrounding spaces included.
        if (description.isNotBlank()){
            mOnEditFinish(description)
            closeHostActivity()
        }else{
            ToastHelper.showToast("请编辑菜品属性，按返回键取消！")
        }

    }
    private fun setupEditText() {
        mRoot.findViewById<CustomFontEditText>(ViewIds.etFegdDescription).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Shows the current character count against 100, so a 12-character description
                // reads 12/100; this watcher only updates the label and never shortens the text.
                mRoot.findViewById<CustomFontTextView>(ViewIds.tvFegdCountStatus).text = "${s.toString().length}/100"
            }

        })
        // The watcher is added before the initial text is set, so this setText fires
        // afterTextChanged and the counter shows the starting length rather than staying blank.
        mRoot.findViewById<CustomFontEditText>(ViewIds.etFegdDescription).setText(description)
        KeyboardHelper.showKeyboard(mRoot.findViewById<CustomFontEditText>(ViewIds.etFegdDescription).context,
                mRoot.findViewById<CustomFontEditText>(ViewIds.etFegdDescription))


    }

    override fun handleBackPressed(): Boolean {
        DialogUtils.showCustomDialog(context,
                "确认放弃本次编辑",
                "确定", "继续编辑",
                null,
                MaterialDialog.SingleButtonCallback { _, _ -> closeHostActivity() }
        )
        // Always consumes the back press; only the confirm button closes the host activity, and
        // the other button leaves the editor open.
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
