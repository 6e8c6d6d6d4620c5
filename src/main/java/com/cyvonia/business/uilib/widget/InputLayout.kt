/*
 * Builds a labelled text-input row and adds it as the single child of this frame. The row is
 * inflated from view_input_layout and holds a title, an optional title image, an
 * AutoFormatEditText, a delete icon, and optional top and bottom rules. Each constructor reads the
 * XML attributes into fields first and then wires the inflated views from those fields. A text
 * watcher shows the delete icon only while there is text and restores the header when the text is
 * cleared. In single-line mode it also refits the text size to the room left. The rule heights and
 * gaps are written into layout params in onMeasure, just before the normal measure pass.
 */
package com.cyvonia.business.uilib.widget

import android.content.Context
import android.support.annotation.AttrRes
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.cyvonia.business.uilib.R
import com.cyvonia.business.uilib.constants.AppConstants
import com.cyvonia.business.uilib.util.KeyboardHelper
import com.cyvonia.business.uilib.util.SpanUtils
import com.cyvonia.business.uilib.util.TextAutoFit

class InputLayout : FrameLayout {
    /**
     * Kotlin runs the property initializers below before this body, so the resource defaults
     * already exist when parseAttributes overwrites only the attributes given in XML.
     */
    constructor(context: Context) : super(context) {
        parseAttributes(context, null, 0)
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        parseAttributes(context, attrs, 0)
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet?, @AttrRes defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        parseAttributes(context, attrs, defStyleAttr)
        initViews(context)
    }

    /**
     * onDeleteClick fires after the delete icon has cleared the input; onImageClick fires only
     * when hasTitleImage made the title image clickable.
     */
    interface InputClickListener {
        fun onDeleteClick(view: View)
        fun onImageClick(view: View)
    }

    private var hasTopline = false
    private var hasTitleImage = false
    private var hideSystemKeyboard = false
    private var isInputSingleLine = false
    private var isInputCenterVertical = false
    private var inputHintSizeScale = 0.8f
    private var inputHintText: CharSequence? = null
    private var headerText: CharSequence? = null
    private var inputText: CharSequence? = null
    private lateinit var groupLl: LinearLayout
    /**
     * titleTv shows headerText while the input is empty, and the active formatter's name once a
     * formatter change is reported.
     */
    lateinit var titleTv: TextView
    private var titleImageIv: ImageView? = null
    lateinit var inputEt: AutoFormatEditText
    lateinit var delIv: ImageView
    private var underlineIv: ImageView? = null
    private var toplineIv: ImageView? = null
    private var clickListener: InputClickListener? = null
    /**
     * Receives each formatter change after titleTv has already been updated with the formatter's
     * name.
     */
    internal var mOnFormatterChangeListener: AutoFormatEditText.FormatterChangeListener? = null

    private var headerTextSize = resources.getDimensionPixelSize(R.dimen.font_16)
    private var inputTextSize = resources.getDimensionPixelSize(R.dimen.font_20)
    /**增加输入框与下划线之间的距离**/
    private var paddingUnderline = resources.getDimensionPixelSize(R.dimen.padding_2)
    private var underlineHeight = resources.getDimensionPixelSize(R.dimen.separator_height)
    /**
     * A negative value, the default -1, adds no length filter; 0 or more installs an
     * InputFilter.LengthFilter of that size in initViews, so 0 accepts no characters.
     */
    private var inputMaxLength = -1

    private var hasUnderline = true
    private var underlineColor = resources.getColor(R.color.dark_20)
    private var headerTextColor = resources.getColor(R.color.grey_3)
    private var inputTextColor = resources.getColor(R.color.grey_3)
    private var inputHintColor = resources.getColor(R.color.grey_6)
    private var titleImageRes = R.drawable.question_mark

    fun setOnFormatterChangeListener(onFormatterChangeListener: AutoFormatEditText.FormatterChangeListener) {
        this.mOnFormatterChangeListener = onFormatterChangeListener
    }

    fun setClickListener(clickListener: InputClickListener) {
        this.clickListener = clickListener
    }

    fun getInputHintSizeScale() = inputHintSizeScale

    /**
     * Reads unformattedText from inputEt, not its text property.
     */
    fun getInputText() = inputEt.unformattedText

    fun setInputText(charSequence: CharSequence) {
        inputEt.setText(charSequence)
    }

    fun setInputText(resId: Int) {
        inputEt.setText(resId)
    }

    /**属性配置**/
    private fun parseAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        // Each lookup passes the current field as its fallback, so only attributes set in XML or
        // the style change a value; the three text attributes have no fallback and stay null when
        // absent.
        val array = context.obtainStyledAttributes(attrs, R.styleable.InputLayout, defStyleAttr, AppConstants.ZeroConstant.value)
        array?.apply {
            headerTextSize = getDimensionPixelSize(R.styleable.InputLayout_header_text_size, headerTextSize)
            inputTextSize = getDimensionPixelSize(R.styleable.InputLayout_input_text_size, inputTextSize)
            paddingUnderline = getDimensionPixelSize(R.styleable.InputLayout_padding_underline, paddingUnderline)
            underlineHeight = getDimensionPixelSize(R.styleable.InputLayout_underline_height, underlineHeight)
            hasUnderline = getBoolean(R.styleable.InputLayout_has_underline, true)
            hasTitleImage = getBoolean(R.styleable.InputLayout_has_title_image, false)
            hasTopline = getBoolean(R.styleable.InputLayout_has_topline, false)
            hideSystemKeyboard = getBoolean(R.styleable.InputLayout_hide_system_keyboard, false)
            isInputSingleLine = getBoolean(R.styleable.InputLayout_is_input_single_line, false)
            isInputCenterVertical = getBoolean(R.styleable.InputLayout_is_input_center_vertical, false)
            underlineColor = getColor(R.styleable.InputLayout_underline_color, underlineColor)
            headerTextColor = getColor(R.styleable.InputLayout_header_text_color, headerTextColor)
            inputTextColor = getColor(R.styleable.InputLayout_input_text_color, inputTextColor)
            inputHintColor = getColor(R.styleable.InputLayout_input_hint_color, inputHintColor)
            titleImageRes = getResourceId(R.styleable.InputLayout_title_image, titleImageRes)
            inputHintText = getText(R.styleable.InputLayout_input_hint_text)
            headerText = getText(R.styleable.InputLayout_header_text)
            inputText = getText(R.styleable.InputLayout_input_text)
            inputHintSizeScale = getFloat(R.styleable.InputLayout_input_hint_size_scale, inputHintSizeScale)
            inputMaxLength = getInt(R.styleable.InputLayout_input_max_length, -1)
            // recycle must come after the last read, since the TypedArray may not be used
            // afterwards.
            recycle()
        }
    }

    private fun initViews(context: Context) {
        // Inflated without a parent, then attached in one piece by addView at the end of this
        // method.
        val rootView = View.inflate(context, R.layout.view_input_layout, null)
        groupLl = rootView.findViewById<LinearLayout>(R.id.ll_vi_group)
        titleTv = rootView.findViewById<TextView>(R.id.tv_vi_title)
        titleImageIv = rootView.findViewById<ImageView>(R.id.iv_vi_title)
        underlineIv = rootView.findViewById<ImageView>(R.id.iv_vi_underline)
        toplineIv = rootView.findViewById<ImageView>(R.id.iv_vi_topline)
        delIv = rootView.findViewById<ImageView>(R.id.iv_vi_del)
        inputEt = rootView.findViewById<AutoFormatEditText>(R.id.et_vi_input)
        //header
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerTextSize.toFloat())
        titleTv.setTextColor(headerTextColor)
        // toString drops any styling on the attribute text here, while headerText keeps it and is
        // what the watcher restores when the input is cleared.
        headerText?.apply { titleTv.text = toString() }
        //input
        if (hideSystemKeyboard) {
            KeyboardHelper.disableSoftInput(inputEt)//隐藏系统键盘
        }
        inputEt.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputTextSize.toFloat())
        inputEt.setTextColor(inputTextColor)
        inputText?.apply { inputEt.setText(toString()) }

        // When the edit text switches formatter, the title is replaced by the formatter's name and
        // the change is passed on to mOnFormatterChangeListener.
        inputEt.setFormatterChangeListener(object :AutoFormatEditText.FormatterChangeListener{
            override fun onFormatterChanged(formatter: AutoFormatEditText.BaseFormatter) {
                titleTv.text = formatter.name
                mOnFormatterChangeListener?.onFormatterChanged(formatter)
            }

        })
        inputEt.addTextChangedListener(object : TextWatcher {
            // Stops the single-line refit from running again when the callback reports text
            // identical to the last fitted text.
            private var previousText: String = ""
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Empty text resets the row: the delete icon is hidden, the original header goes
                // back into titleTv and the formatter is cleared.
                if (s.isEmpty()) {
                    delIv.visibility = View.GONE
                    titleTv.text = headerText
                    inputEt.clearFormatter()
                } else {
                    if (isInputSingleLine) {//单行模式
                        if (s.toString() != previousText) {
                            previousText = s.toString()
                            // Room for the text is this view's width less its horizontal padding
                            // and the widths of the title, title image and delete icon; for
                            // example 360 - 16 - 16 - 100 - 0 - 48 leaves 180 px, which
                            // TextAutoFit gets together with inputTextSize.
                            val allowWidth = width - paddingLeft - paddingRight - titleTv.width - titleImageIv!!.width - delIv.width
                            TextAutoFit.fitTextSize(inputEt, s.toString(), inputTextSize, allowWidth)
                        }

                    }
                    delIv.visibility = View.VISIBLE
                }
            }
        })
        inputEt.setHintTextColor(inputHintColor)
        // The hint is built by SpanUtils from the text and inputHintSizeScale (0.8 by default) and
        // drawn in the inputHintColor set just above.
        inputHintText?.apply { inputEt.hint = SpanUtils.relativeSizeText(inputHintSizeScale, this.toString()) }
        if (isInputSingleLine) {
            inputEt.setSingleLine()
        }
        if (inputMaxLength >= 0) {
            // Assigning filters replaces the filter array on inputEt with this single length
            // filter.
            inputEt.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(inputMaxLength))
        }
        delIv.setOnClickListener {
            // Clearing the text already runs the watcher's empty branch; focus then returns to the
            // input, and in single-line mode the size goes back to inputTextSize because the
            // fitting step may have changed it.
            inputEt.setText("")
            inputEt.requestFocus()
            inputEt.clearFormatter()
            if (isInputSingleLine) {
                inputEt.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputTextSize.toFloat())
            }
            clickListener?.onDeleteClick(it)
        }
        // The title image gets titleImageRes, is shown and made clickable only when hasTitleImage
        // is set; otherwise its visibility from the layout is left as it is.
        titleImageIv?.apply {
            if (hasTitleImage) {
                visibility = View.VISIBLE
                setImageResource(titleImageRes)
                setOnClickListener { clickListener?.onImageClick(it) }
            }
        }
        underlineIv?.apply {
            if (hasUnderline) {
                visibility = View.VISIBLE
                setBackgroundColor(underlineColor)
            } else {
                visibility = View.GONE
            }
        }
        // The top rule reuses underlineColor and has no colour attribute of its own.
        toplineIv?.apply {
            if (hasTopline) {
                visibility = View.VISIBLE
                setBackgroundColor(underlineColor)
            } else {
                visibility = View.GONE
            }
        }
        addView(rootView)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Only the height mode matters here: EXACTLY together with isInputCenterVertical stretches
        // the group instead of adding the gap margins.
        val mode = View.MeasureSpec.getMode(heightMeasureSpec)
        var underlineLp: LinearLayout.LayoutParams? = null
        var toplineLp: LinearLayout.LayoutParams? = null
        // Heights are written into the existing layout params before super.onMeasure so the pass
        // that follows uses them; rules that are turned off keep their params untouched.
        if (underlineIv != null && hasUnderline) {
            underlineLp = underlineIv!!.layoutParams as LinearLayout.LayoutParams
            underlineLp.height = underlineHeight
        }
        if (toplineIv != null && hasTopline) {
            toplineLp = toplineIv!!.layoutParams as LinearLayout.LayoutParams
            toplineLp.height = underlineHeight
        }
        when {
            // groupLl gets fresh match_parent params with weight 1, and in this branch no
            // paddingUnderline margin is set on either rule.
            mode == View.MeasureSpec.EXACTLY && isInputCenterVertical -> {//布局撑满父布局(可理解为match父布局属性),并ll内容垂直居中
                groupLl.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
            }
            else -> {
                // paddingUnderline separates the group from the rules, above the bottom rule and
                // below the top rule; null params mean that rule is off and nothing is set.
                underlineLp?.topMargin = paddingUnderline
                toplineLp?.bottomMargin = paddingUnderline
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
