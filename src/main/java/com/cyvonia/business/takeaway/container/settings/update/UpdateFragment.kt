/*
 * Shows a single-field editor for one store setting, chosen by the edit type and starting text
 * passed in the arguments. createPresenter copies those arguments into fields before the view is
 * built. onCreateView then takes the title and hint from the presenter and fills and formats the
 * field. For the numeric types a watcher mirrors the unformatted input into currentText, while
 * phone and print count are read straight from the field. On Done, the input is either saved
 * through the presenter, whose success callback closes the host activity, or answered with a
 * dialog.
 */
package com.cyvonia.business.takeaway.container.settings.update

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.afollestad.materialdialogs.MaterialDialog
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.ResourceIds
import com.cyvonia.business.takeaway.base.BaseFragment
import com.cyvonia.business.takeaway.constants.Constants
import com.cyvonia.business.uilib.constants.AppConstants
import com.cyvonia.business.uilib.util.DialogUtils
import com.cyvonia.business.uilib.util.KeyboardHelper
import com.cyvonia.business.uilib.util.formatWithPattern
import com.cyvonia.business.uilib.util.isNumeric
import com.cyvonia.business.uilib.util.isPhoneNumber
import com.cyvonia.business.uilib.util.withArguments
import com.cyvonia.business.uilib.widget.AutoFormatEditText
import com.cyvonia.business.uilib.widget.SimpleTextWatcher

class UpdateFragment : BaseFragment(), UpdateContract.View {

    companion object {
        /**
         * Bundle keys shared by newInstance and createPresenter, so both sides must use the same
         * constants.
         */
        private const val EDIT_TYPE_KEY = "edit_type"
        private const val EDIT_TEXT_KEY = "edit_text"

        fun newInstance(editType: Constants.Settings.EditType, editText: String): UpdateFragment {
            return withArguments(UpdateFragment()) {
                it.putSerializable(EDIT_TYPE_KEY, editType)
                it.putString(EDIT_TEXT_KEY, editText)
            }
        }
    }

    /**
     * Placeholder until createPresenter replaces it with the argument value.
     */
    private var editType: Constants.Settings.EditType = Constants.Settings.EditType.BUSINESS_PHONE
    /**
     * The value the screen opened with, used both to fill the field and to detect that nothing was
     * changed.
     */
    private var originalText = ""
    /**
     * Latest input for the types other than phone and print count, kept by EditTextWatcher and
     * starting equal to originalText.
     */
    private var currentText = ""
    private lateinit var rootView: View
    private var textWatcher: SimpleTextWatcher? = null

    override fun createPresenter(): UpdateContract.Presenter {
        // Both arguments are required: a missing bundle or text throws here through the non-null
        // assertions.
        editType = arguments!!.getSerializable(EDIT_TYPE_KEY) as Constants.Settings.EditType
        originalText = arguments!!.getString(EDIT_TEXT_KEY)!!
        currentText = originalText
        return UpdatePresenter(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_settings_edit_business, container, false)
        // setUpView first puts the raw original text in the field; setUpEditText runs after it so
        // numeric types can replace that with formatted text.
        setUpView()
        setUpEditText()
        return rootView
    }

    private fun setUpEditText() {
        when (editType) {
            // The phone field keeps the raw text set in setUpView, with no formatter and no
            // watcher.
            Constants.Settings.EditType.BUSINESS_PHONE -> {
            }
            else -> {
                rootView.findViewById<AutoFormatEditText>(ResourceIds.ViewIds.etFsebBusiness).apply {
                    when (editType) {
                        Constants.Settings.EditType.PRINT_COUNT -> {
                            setText(originalText.toDouble().toInt().toString())
                            setFormatter(AppConstants.FormatConfig.FormatPatterns.integerPattern(), "", 1)
                        }
                        else -> {
                            setText(originalText.toDouble().formatWithPattern())
                            setFormatter(AppConstants.FormatConfig.FormatPatterns.decimalPattern(), "")
                        }
                    }
                    // Kept in a field so onDestroy can remove this same instance.
                    textWatcher = EditTextWatcher(this, this@UpdateFragment)
                    addTextChangedListener(textWatcher)
                }
            }
        }
    }

    private fun onClickDone() {
        when (editType) {
            // Phone and print count compare the trimmed field text, while the other types compare
            // currentText.
            Constants.Settings.EditType.BUSINESS_PHONE, Constants.Settings.EditType.PRINT_COUNT -> {
                val input = rootView.findViewById<AutoFormatEditText>(ResourceIds.ViewIds.etFsebBusiness).text.toString().trim()
                when {
                    // Checked before blankness, so an unchanged value always gets the discard
                    // prompt rather than the empty-input one.
                    input == originalText -> showDialog("您还未修改信息，确认放弃本次编辑？", true)
                    input.isBlank() -> showDialog("您还未填写任何信息，确认放弃本次编辑？", true)
                    // Only a phone passing isPhoneNumber is saved; any other phone input reaches
                    // the next branch, whose error dialog keeps the screen open.
                    editType == Constants.Settings.EditType.BUSINESS_PHONE && input.isPhoneNumber() -> {
                        presenter.saveEdit(editType, input, ::closeHostActivity)
                    }
                    editType == Constants.Settings.EditType.BUSINESS_PHONE -> {
                        showDialog("您所填写的电话号码有误，请修改后再尝试提交", false)
                    }
                    // Print count is saved without further checks; the presenter converts it with
                    // toInt.
                    editType == Constants.Settings.EditType.PRINT_COUNT -> {
                        presenter.saveEdit(editType, input, ::closeHostActivity)
                    }
                }
            }

            else -> {
                when {
                    // Because the watcher maps a blank field back to originalText, clearing the
                    // field also lands here.
                    currentText == originalText -> showDialog("您还未修改信息，确认放弃本次编辑？", true)
                    else -> {
                        // Only the label in the error message varies; every remaining type goes
                        // through the same isNumeric test.
                        val fieldName = if (editType == Constants.Settings.EditType.DELIVERY_DISTANCE) "配送距离"
                        else "金额"
                        val isNumber = currentText.isNumeric()
                        when {
                            isNumber -> presenter.saveEdit(editType, currentText, ::closeHostActivity)
                            else -> showDialog("您所输入的$fieldName" + "有误，请修改后再尝试提交", false)
                        }
                    }
                }
            }
        }
    }

    // Keeps currentText in sync with the unformatted input; an empty field falls back to the original value.
    class EditTextWatcher(
        private val editText: AutoFormatEditText,
        private val fragment: UpdateFragment
    ) :
        SimpleTextWatcher() {
        /**
         * Blank input reverts to originalText and a lone decimal point becomes "0.00"; anything
         * else is copied as typed, e.g. "12.5" stays "12.5".
         */
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            fragment.currentText = when {
                editText.unformattedText.isNullOrBlank() -> fragment.originalText
                editText.unformattedText != "." -> editText.unformattedText
                else -> "0.00"
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only the numeric types attached a watcher, so for the phone type nothing is removed.
        if (textWatcher != null) {
            rootView.findViewById<AutoFormatEditText>(ResourceIds.ViewIds.etFsebBusiness)
                .removeTextChangedListener(textWatcher)
        }
    }

    private fun setUpView() {
        // getTitle must run before getHint because getTitle is what stores the hint in the
        // presenter; the "完成" (Done) button triggers onClickDone.
        setUpHeadBar(rootView, presenter.getTitle(editType), "完成", { onClickDone() })
        rootView.findViewById<AutoFormatEditText>(ResourceIds.ViewIds.etFsebBusiness).hint =
            presenter.getHint()
        rootView.findViewById<AutoFormatEditText>(ResourceIds.ViewIds.etFsebBusiness).setText(originalText)
        KeyboardHelper.showKeyboard(
            rootView.findViewById<AutoFormatEditText>(ResourceIds.ViewIds.etFsebBusiness).context,
            rootView.findViewById<AutoFormatEditText>(ResourceIds.ViewIds.etFsebBusiness)
        )
    }


    /**
     * Always shows the discard confirmation; the host activity closes only if the user confirms.
     */
    override fun handleBackPressed(): Boolean {
        showDialog("确认放弃本次编辑？", true)
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Does nothing if the fragment has no context. With showConfirm, the positive button closes
     * the host activity and the negative one keeps editing; otherwise only an acknowledgement
     * button is offered, with no callback attached.
     */
    private fun showDialog(message: String = "", showConfirm: Boolean = false) {
        this.context?.let {
            if (showConfirm) {
                DialogUtils.showCustomDialog(
                    it,
                    content = message,
                    positiveMessage = "确定",
                    negativeMessage = "继续编辑",
                    onPositiveCallback = MaterialDialog.SingleButtonCallback { _, _ -> closeHostActivity() }

                )
            } else {
                DialogUtils.showCustomDialog(
                    it,
                    content = message,
                    positiveMessage = "知道了"
                )
            }
        }
    }

}
