/*
 * Turns an EditText into a fixed-length digit entry drawn as separate cells. The real text and
 * cursor are hidden, and onDraw paints maxLength underlines or rounded boxes, highlighting filled
 * cells and showing each digit or a mask character. readAttributes applies the XML values, and
 * only then can initView, updateLayoutSize and initPaints run, since they use those values.
 * onTextChanged copies the text into inputText and redraws, and a text watcher calls
 * onInputComplete when the length reaches maxLength. setUpInputView resets the text, length and
 * style at run time.
 */
package com.cyvonia.business.uilib.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import android.view.Gravity
import com.cyvonia.business.uilib.ResourceIds
import com.cyvonia.business.uilib.util.InputFilters
import com.cyvonia.business.uilib.util.ResourceUtils
import kotlin.math.min

class CustomItemInputView:CustomFontEditText{
    companion object {
        private val DEFAULT_ITEM_SIZE = ResourceUtils.getDimenPixelSize(ResourceIds.Dimen.size_44)
        private val DEFAULT_SPACE_SIZE = ResourceUtils.getDimenPixelSize(ResourceIds.Dimen.size_12)
        private val DEFAULT_TEXT_SIZE = ResourceUtils.getDimenPixelSize(ResourceIds.Dimen.font_14)
        private val DEFAULT_LINE_WIDTH = ResourceUtils.getDimenPixelSize(ResourceIds.Dimen.size_2)
        private val DEFAULT_ROUND_RADIUS = ResourceUtils.getDimenPixelSize(ResourceIds.Dimen.size_2)
        private val DEFAULT_NORMAL_COLOR = ResourceUtils.getColor(ResourceIds.Color.grey_9)
        private val DEFAULT_PRESS_COLOR = ResourceUtils.getColor(ResourceIds.Color.brand_color_blue)
        private val DEFAULT_TEXT_COLOR = ResourceUtils.getColor(ResourceIds.Color.grey_3)
    }
    private var normalPaint:Paint? = null
    private var pressPaint:Paint? = null
    private var textPaint:Paint? = null

    private var contentWidth = 0
    private var contentHeight = 0
    /**
     * This is a display mode, not the keyboard type: displayChar masks digits when it is 1 and
     * shows them as typed otherwise.
     */
    private var inputType = 0
    /**
     * A value of 0 draws an underline per cell and 1 draws a rounded box; any other value draws
     * only the text.
     */
    private var itemStyle = 0
    private var inputText = ""

    private var normalColor = DEFAULT_NORMAL_COLOR
    private var pressColor = DEFAULT_PRESS_COLOR
    private var textColor = DEFAULT_TEXT_COLOR
    private var lineWidth = DEFAULT_LINE_WIDTH
    private var textSize = DEFAULT_TEXT_SIZE
    private var roundRadius = DEFAULT_ROUND_RADIUS
    private var itemSize = DEFAULT_ITEM_SIZE
    private var spaceSize = DEFAULT_SPACE_SIZE
    private var maxLength = 6
    private var gravity = Gravity.CENTER_HORIZONTAL
    /**
     * readAttributes replaces this with the item_pwd_text attribute, which is null when the
     * attribute is absent; displayChar then falls back to the same dot.
     */
    private var maskText:String? = "●"
    private var itemRect = RectF()

    /**
     * Receives the full text each time the length becomes exactly maxLength, including again after
     * a deletion and a retype.
     */
    var onInputComplete:(String)->Unit = {}

    constructor(context: Context) : super(context) {
        readAttributes(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        readAttributes(context,attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        readAttributes(context,attrs,defStyle)
    }


    private fun readAttributes(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0){
        val array = context.obtainStyledAttributes(attrs,ResourceIds.Styleable.CustomItemInputView,defStyle,0)
        array?.let {
            inputType = it.getInt(ResourceIds.Styleable.CustomItemInputView_item_input_type,inputType)
            gravity = it.getInt(ResourceIds.Styleable.CustomItemInputView_item_gravity,gravity)
            itemStyle = it.getInt(ResourceIds.Styleable.CustomItemInputView_item_style,itemStyle)
            maxLength = it.getInt(ResourceIds.Styleable.CustomItemInputView_item_max_length,maxLength)
            spaceSize = it.getDimensionPixelSize(ResourceIds.Styleable.CustomItemInputView_item_space_size,spaceSize)
            itemSize = it.getDimensionPixelSize(ResourceIds.Styleable.CustomItemInputView_item_size,itemSize)
            lineWidth = it.getDimensionPixelSize(ResourceIds.Styleable.CustomItemInputView_item_line_width,lineWidth)
            roundRadius = it.getDimensionPixelSize(ResourceIds.Styleable.CustomItemInputView_item_round_radius,roundRadius)
            textColor = it.getColor(ResourceIds.Styleable.CustomItemInputView_item_text_color,textColor)
            textSize = it.getDimensionPixelSize(ResourceIds.Styleable.CustomItemInputView_item_text_size,textSize)
            normalColor = it.getColor(ResourceIds.Styleable.CustomItemInputView_item_normal_color,normalColor)
            pressColor = it.getColor(ResourceIds.Styleable.CustomItemInputView_item_press_color,pressColor)
            maskText = it.getString(ResourceIds.Styleable.CustomItemInputView_item_pwd_text)
            it.recycle()
        }
        // initView builds the input filter from maxLength and initPaints takes the colours and
        // sizes, so both calls must follow the attribute reads.
        initView()
        updateLayoutSize()
        initPaints()
    }

    private fun updateLayoutSize(){
        // The width is maxLength cells plus the gaps between them plus a line on each side of each
        // cell. For example, with itemSize 44, spaceSize 12, lineWidth 2 and maxLength 6: 56 × 6 −
        // 12 + 24 = 348, and the height is 44 + 4 = 48.
        contentWidth = (itemSize + spaceSize) * maxLength - spaceSize + lineWidth * maxLength * 2
        contentHeight = itemSize + lineWidth * 2
    }

    /**
     * 初始化View
     */
    private fun initView() {
        // 设置背景为透明
        setBackgroundColor(ResourceUtils.getColor(android.R.color.transparent))
        setTextColor(Color.TRANSPARENT)
        // This sets the platform keyboard type through the method, so the private inputType field
        // keeps its display-mode value.
        setInputType(InputType.TYPE_CLASS_NUMBER)
        setCursorVisible(false)

        // The filter is built from the maxLength read from XML; setUpInputView installs a new one
        // whenever the length changes.
        filters = arrayOf<InputFilter>(InputFilters.DigitLimitFilter(maxLength))

        // Puts the caret back at the end on every tap, so new digits append and deletions remove
        // the last one.
        setOnClickListener { setSelection(text.length) }

        // 设置此项后，长按不会弹出粘贴选项，也不能选中
        isLongClickable = false
        setTextIsSelectable(false)

        addTextChangedListener(object : SimpleTextWatcher(){
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                // The check uses equality rather than ≥, so the callback fires on each arrival at
                // full length, not on every later edit.
                if (s.toString().length == maxLength) {
                    onInputComplete.invoke(s.toString())
                }
            }
        })
    }

    /**
     * 初始化画笔
     */
    private fun initPaints() {
        normalPaint = Paint().apply {
            style = Paint.Style.STROKE
            isDither = true
            isAntiAlias = true
            color = normalColor
            strokeWidth = this@CustomItemInputView.lineWidth.toFloat()
        }

        pressPaint = Paint().apply {
            style = Paint.Style.STROKE
            isDither = true
            isAntiAlias = true
            color = pressColor
            strokeWidth = this@CustomItemInputView.lineWidth.toFloat()
        }

        textPaint = Paint().apply {
            style = Paint.Style.STROKE
            isDither = true
            isAntiAlias = true
            color = textColor
            textAlign = Paint.Align.CENTER
            textSize = this@CustomItemInputView.textSize.toFloat()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        var widthSize = MeasureSpec.getSize(widthMeasureSpec)
        var heightMode = MeasureSpec.getMode(heightMeasureSpec)
        var heightSize = MeasureSpec.getSize(heightMeasureSpec)

        // AT_MOST takes the computed content size plus padding; EXACTLY and UNSPECIFIED keep the
        // size from the spec.
        if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {//xml里面指定了wrap_content
            widthSize = contentWidth + paddingLeft + paddingRight//用我们自己测量的宽度值
            heightSize = contentHeight + paddingTop + paddingBottom//用我们自己测量的高度值
        } else if (widthMode == MeasureSpec.AT_MOST) {//指定了wrap_content的宽度
            widthSize = contentWidth + paddingLeft + paddingRight
        } else if (heightMode == MeasureSpec.AT_MOST) {//指定了wrap_content的高度
            heightSize = contentHeight + paddingTop + paddingBottom
        }

        setMeasuredDimension(widthSize, heightSize)
    }

    override fun onDraw(canvas: Canvas?) {
        val left = paddingLeft
        val right = width - paddingRight
        val top = paddingTop

        val viewHeight = height - paddingBottom - top
        // Cells are square, and their side is capped at contentHeight, e.g. 48 whenever the view
        // is at least that tall.
        val h = min(viewHeight,contentHeight)
        val w = h

        // 间距; a single item has no gap, so the divisor stays at least 1
        var space: Int
        // When the measured width differs from contentWidth, centred cells are spread within
        // contentWidth and other gravities use spaceSize; otherwise the gap spreads over the
        // padded width. The result is then capped at spaceSize. For example, contentWidth 348, w
        // 48 and maxLength 6 give (348 − 288) / 5 = 12.
        if (contentWidth != width) {
            if (Gravity.CENTER_HORIZONTAL == gravity) {
                space = (contentWidth - maxLength * w) / maxOf(maxLength - 1, 1)
            } else {
                space = spaceSize
            }
        } else {
            space = (right - left - maxLength * w) / maxOf(maxLength - 1, 1)
        }
        space = min(space,spaceSize)

        //修正起始位置
        var offset = (right - left - (maxLength * (w + space) - space))
        when(gravity){
            Gravity.CENTER_HORIZONTAL -> offset /= 2
            0 -> offset = 0
            2 -> {}
            else -> offset = 0
        }

        // 计算文字的baseline
        val fontBottom = textPaint?.fontMetrics?.bottom ?: 0f
        val fontTop = textPaint?.fontMetrics?.top ?: 0f
        // Centres the text vertically in the whole view height; top is negative, so subtracting it
        // moves the baseline down from the centre.
        val baseline = (height - fontBottom + fontTop) / 2 - fontTop

        val currentSize = inputText.length
        for (index in 0 until maxLength) {
            // Each cell is inset by maxLength / 2 and shortened by maxLength. For example, with
            // maxLength 6, w 48 and space 12, the second cell starts at 3 + offset + left + 60 and
            // ends 42 further on.
            val startX = (maxLength / 2).toFloat() + (offset + left + (w + space) * index)
            val endX = startX + w - maxLength

            // Cells that already hold a digit use the press colour, and the rest use the normal
            // colour.
            val paint = if (index < currentSize) {
                // 按下画笔
                pressPaint
            } else {
                // 普通画笔
                normalPaint
            }

            val y = top + h.toFloat() - maxLength / 2
            when (itemStyle) {
                0 -> {
                    /// 底线
                    canvas?.drawLine(startX,y,endX,y,paint)
                }
                1 -> {
                    /// 方框
                    itemRect.left = startX
                    itemRect.top = (top + maxLength / 2).toFloat()
                    itemRect.right = endX
                    itemRect.bottom = y
                    canvas?.drawRoundRect(itemRect, roundRadius.toFloat(), roundRadius.toFloat(), paint)
                }
            }

            val text = if (index < currentSize){
                displayChar(inputText[index].toString())
            }else{
                ""
            }

            canvas?.drawText(text,startX + (endX - startX) / 2.0f,baseline,textPaint)
        }
    }

    private fun displayChar(text: String): String {
        return when (inputType) {
            1 -> maskText?:"●"
            else -> text
        }
    }

    override fun onTextChanged(text: CharSequence, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        val newText = text.toString()
        // Longer text is ignored, so inputText keeps the last text of at most maxLength
        // characters.
        if (newText.length > maxLength) {
            return
        }
        inputText = newText
        invalidate()
    }

    /**
     * 自定义输入框状况
     */
    fun setUpInputView(inputType:Int, itemStyle:Int, maxLen:Int){
        // Clearing first resets inputText through onTextChanged before the length changes.
        setText("")
        // Values up to 6 are taken as given and larger ones fall back to 6, e.g. 8 gives 6 and 4
        // gives 4.
        maxLength = if (isValidLength(maxLen)){
            maxLen
        } else {
            6
        }
        filters = arrayOf<InputFilter>(InputFilters.DigitLimitFilter(maxLength))

        this.inputType = inputType
        this.itemStyle = itemStyle
        // contentWidth depends on maxLength, so the size is recomputed and a new layout is
        // requested before redrawing.
        updateLayoutSize()
        requestLayout()
        invalidate()
    }

    private fun isValidLength(len: Int):Boolean{
        return len<= 6
    }
}
