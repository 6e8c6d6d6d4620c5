/*
 * Stacks key-value rows vertically. Each addKV call creates a KVItemView and hands it the current
 * text sizes, colours, key-value margin and layout type. It then appends the row with lineSpace
 * below it. Styling comes from XML attributes at construction and can be changed through the
 * setters. Every setting is read only when a row is added, so rows already added keep their old
 * look and setters must be called before addKV to take effect.
 */
package com.cyvonia.business.uilib.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.cyvonia.business.uilib.R
import com.cyvonia.business.uilib.constants.AppConstants
import com.cyvonia.business.uilib.util.ResourceUtils

/**把KVItemView按照LinearLayout垂直方向进行封装管理**/
class KVItemGroup : LinearLayout {
    /**
     * Index 0 holds the key size and index 1 the value size; kvTextColor uses the same order, and
     * parseAttributes writes into both arrays in place.
     */
    private var kvTextSize = intArrayOf(resources.getDimensionPixelSize(R.dimen.font_14), resources.getDimensionPixelSize(R.dimen.font_14))
    private var kvTextColor = intArrayOf(ResourceUtils.getColor(R.color.grey_3), ResourceUtils.getColor(R.color.grey_3))
    private var lineSpace = resources.getDimensionPixelOffset(R.dimen.margin_4)
    private var kvMargin = resources.getDimensionPixelOffset(R.dimen.margin_4)
    private var layoutType = 1
    /**
     * Serves as the default for addKV's skipEmpty parameter.
     */
    private var ignoreNull = true

    constructor(context: Context) : super(context) {
        parseAttributes(context, null, 0)
        initOrientation()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        parseAttributes(context, attrs, 0)
        initOrientation()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        parseAttributes(context, attrs, defStyleAttr)
        initOrientation()
    }

    private fun parseAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        // The current fields serve as fallbacks, so only attributes given in XML or the style
        // change them.
        val array = context.obtainStyledAttributes(attrs, R.styleable.KVItemGroup, defStyleAttr, 0)
        array?.apply {
            kvTextSize[0] = getDimensionPixelSize(R.styleable.KVItemGroup_group_key_text_size, kvTextSize[0])
            kvTextSize[1] = getDimensionPixelSize(R.styleable.KVItemGroup_group_value_text_size, kvTextSize[1])
            kvMargin = getDimensionPixelOffset(R.styleable.KVItemGroup_group_kv_margin, kvMargin)
            kvTextColor[0] = getColor(R.styleable.KVItemGroup_group_key_text_color, kvTextColor[0])
            kvTextColor[1] = getColor(R.styleable.KVItemGroup_group_value_text_color, kvTextColor[1])
            lineSpace = getDimensionPixelSize(R.styleable.KVItemGroup_line_space, lineSpace)
            ignoreNull = getBoolean(R.styleable.KVItemGroup_ignore_null, ignoreNull)
            layoutType = getInt(R.styleable.KVItemGroup_group_layout_type, layoutType)
            recycle()
        }
    }

    private fun initOrientation() {
        orientation = LinearLayout.VERTICAL
    }

    /**
     * skipEmpty's default is read from ignoreNull at each call, so setIgnoreNull affects later
     * calls that omit it; when skipping, a null, empty or whitespace-only key or value drops the
     * whole row, e.g. addKV("Name", " ") adds nothing.
     */
    fun addKV(key: String?, value: String?, skipEmpty: Boolean = ignoreNull) {
        if (skipEmpty){
            if (key.isNullOrBlank()) return
            if (value.isNullOrBlank()) return
        }
        val kv = KVItemView(context)
        kv.setKV(key, value, kvTextSize, kvTextColor, kvMargin, layoutType)
        addView(kv)
        // addView has given the child LinearLayout params, which are adjusted and set back so
        // lineSpace applies below every row, the last one included.
        val lp = kv.layoutParams as LinearLayout.LayoutParams
        lp.bottomMargin = lineSpace
        kv.layoutParams = lp
    }

    /**[key大小,value大小]**/
    fun setKvTextSize(kvTextSize: IntArray) {
        // The caller's array is kept as passed and read at the next addKV.
        this.kvTextSize = kvTextSize
    }

    /**[key颜色,value颜色]**/
    fun setKvTextColor(kvTextColor: IntArray) {
        this.kvTextColor = kvTextColor
    }

    fun setLineSpace(lineSpace: Int) {
        this.lineSpace = lineSpace
    }

    fun setKvMargin(kvMargin: Int) {
        this.kvMargin = kvMargin
    }

    /**布局类型**/
    fun setLayoutType(layoutType: Int) {
        this.layoutType = layoutType
    }

    fun setIgnoreNull(ignoreNull: Boolean) {
        this.ignoreNull = ignoreNull
    }

    /**
     * A format equal to AppConstants.OneConstant.value selects font_12 in grey_9 and anything else
     * font_14 in grey_3; key and value get the same size and colour, layout type returns to 1, and
     * kvMargin and lineSpace stay unchanged.
     */
    fun setFormat(format: Int){
        var textSize:Int
        var textColor:Int
        if (format == AppConstants.OneConstant.value){
            textSize = ResourceUtils.getDimenPixelSize(R.dimen.font_12)
            textColor = ResourceUtils.getColor(R.color.grey_9)
        }else{
            textSize = ResourceUtils.getDimenPixelSize(R.dimen.font_14)
            textColor = ResourceUtils.getColor(R.color.grey_3)
        }
        setLayoutType(1)
        setKvTextSize(intArrayOf(textSize, textSize))
        setKvTextColor(intArrayOf(textColor, textColor))
    }
}
