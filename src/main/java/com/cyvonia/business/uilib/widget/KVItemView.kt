/*
 * Shows a label and a value as two text views inside a relative layout, arranged in one of five
 * layouts. Construction reads styled attributes into the fields first, then creates and adds the
 * text views, then refresh turns the fields into layout rules, text size, color, typeface and
 * visibility. Both text views must exist before refresh runs, since it reads their layout params.
 * At run time setKV replaces the fields and calls refresh again, while the keyText and valueText
 * setters only push text and visibility to the views.
 */
package com.cyvonia.business.uilib.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.cyvonia.business.uilib.ResourceIds
import com.cyvonia.business.uilib.TypefaceHolder
import com.cyvonia.business.uilib.constants.AppConstants

class KVItemView : RelativeLayout {
    lateinit var keyTv: TextView
    lateinit var valueTv: TextView

    var keyText: CharSequence? = null
        set(keyText) {
            field = keyText
            // initAttrs sets it before initViews has made the text views.
            if (::keyTv.isInitialized) showKeyText()
        }
    var valueText: CharSequence? = null
        set(valueText) {
            field = valueText
            if (::valueTv.isInitialized) showValueText()
        }
    private var keyBold = false
    private var valueBold = false

    // default text sizes
    private var keyTextSize = resources.getDimensionPixelSize(ResourceIds.Dimen.font_12)
    /**
     * Both sizes are pixel values: refresh applies them with COMPLEX_UNIT_PX, so a size of 36
     * draws 36 px text on any density.
     */
    private var valueTextSize = resources.getDimensionPixelSize(ResourceIds.Dimen.font_20)

    // default key-value view spacing
    private var kvMargin = resources.getDimensionPixelOffset(ResourceIds.Dimen.margin_4)

    /**
     * Selects the branch taken in refresh; the default puts the value below the key.
     */
    private var layoutType = AppConstants.QuadIndex.instance.secondIndex

    private var keyTextColor = resources.getColor(ResourceIds.Color.grey_6)
    private var valueTextColor = resources.getColor(ResourceIds.Color.grey_4)

    /**
     * Unlike the other two constructors, this one does not call refresh, so the text views keep
     * their plain defaults until setKV is called.
     */
    constructor(context: Context) : super(context) {
        initAttrs(context, null, 0)
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initAttrs(context, attrs, 0)
        initViews()
        refresh()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initAttrs(context, attrs, defStyleAttr)
        initViews()
        refresh()
    }

    /**
     * Every read passes the current field as its fallback, so an attribute missing from XML keeps
     * the resource default set above; getString instead yields null when absent. Assigning keyText
     * and valueText here only stores them, because the text views do not exist yet.
     */
    private fun initAttrs(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        with(context.obtainStyledAttributes(attrs, ResourceIds.Styleable.KVItemView, defStyleAttr, 0)) {
            if (this != null) {
                keyTextSize = getDimensionPixelSize(ResourceIds.Styleable.KVItemView_key_text_size, keyTextSize)
                valueTextSize = getDimensionPixelSize(ResourceIds.Styleable.KVItemView_value_text_size, valueTextSize)
                kvMargin = getDimensionPixelOffset(ResourceIds.Styleable.KVItemView_kv_margin, kvMargin)

                keyText = getString(ResourceIds.Styleable.KVItemView_key_text)
                valueText = getString(ResourceIds.Styleable.KVItemView_value_text)

                keyTextColor = getColor(ResourceIds.Styleable.KVItemView_key_text_color, keyTextColor)
                valueTextColor = getColor(ResourceIds.Styleable.KVItemView_value_text_color, valueTextColor)

                layoutType = getInt(ResourceIds.Styleable.KVItemView_layout_type, layoutType)
                keyBold = getBoolean(ResourceIds.Styleable.KVItemView_key_is_bold, keyBold)
                valueBold = getBoolean(ResourceIds.Styleable.KVItemView_value_is_bold, valueBold)

                recycle()
            }
        }
    }

    /**
     * The cast holds because addView without params gives the children this layout's own params.
     * addRule only adds, so rules from an earlier call stay on the same params objects when setKV
     * picks another layout type, and a type matching no branch leaves the params as they were.
     */
    private fun refresh() {
        val keyParams = keyTv.layoutParams as LayoutParams
        val valueParams = valueTv.layoutParams as LayoutParams

        when (layoutType) {
            AppConstants.QuadIndex.instance.startIndex -> {
                keyTv.gravity = Gravity.START
                with(keyParams) {
                    width = ViewGroup.LayoutParams.WRAP_CONTENT
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                    addRule(ALIGN_PARENT_TOP)
                }

                valueTv.gravity = Gravity.START
                with(valueParams) {
                    width = ViewGroup.LayoutParams.WRAP_CONTENT
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                    // RIGHT_OF resolves through the id given to keyTv in initViews; the value sits
                    // to the right of the key, kvMargin pixels away.
                    addRule(RIGHT_OF, ResourceIds.Id.kv_item_key)
                    addRule(ALIGN_PARENT_TOP)
                    leftMargin = kvMargin
                }
            }

            // key aligned to the left edge, value aligned to the right edge
            1 -> {
                keyTv.gravity = Gravity.START
                with(keyParams) {
                    width = ViewGroup.LayoutParams.WRAP_CONTENT
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                    addRule(ALIGN_PARENT_LEFT)
                    addRule(ALIGN_PARENT_TOP)
                }

                valueTv.gravity = Gravity.END
                with(valueParams) {
                    width = ViewGroup.LayoutParams.WRAP_CONTENT
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                    // With both ALIGN_PARENT_RIGHT and RIGHT_OF, the value spans from the key's
                    // right edge to the parent's right edge, so END gravity pushes its text to the
                    // far right.
                    addRule(ALIGN_PARENT_RIGHT)
                    addRule(RIGHT_OF, ResourceIds.Id.kv_item_key)
                    addRule(ALIGN_PARENT_TOP)
                    leftMargin = kvMargin
                }
            }

            AppConstants.QuadIndex.instance.secondIndex -> {
                keyTv.gravity = Gravity.START
                with(keyParams) {
                    width = ViewGroup.LayoutParams.WRAP_CONTENT
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                }

                valueTv.gravity = Gravity.START
                with(valueParams) {
                    width = ViewGroup.LayoutParams.WRAP_CONTENT
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                    // The value is stacked kvMargin pixels below the key; neither view gets a
                    // horizontal rule, so both start at the left.
                    addRule(BELOW, ResourceIds.Id.kv_item_key)
                    topMargin = kvMargin
                }
            }

            AppConstants.QuadIndex.instance.thirdIndex -> {
                keyTv.gravity = Gravity.CENTER
                with(keyParams) {
                    // MATCH_PARENT gives CENTER gravity the full width to center across; the value
                    // below uses the same width, and the next layout right-aligns both the same
                    // way.
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                }

                valueTv.gravity = Gravity.CENTER
                with(valueParams) {
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                    addRule(BELOW, ResourceIds.Id.kv_item_key)
                    topMargin = kvMargin
                }
            }

            AppConstants.QuadIndex.instance.fourthIndex -> {
                keyTv.gravity = Gravity.END
                with(keyParams) {
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                }

                valueTv.gravity = Gravity.END
                with(valueParams) {
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                    addRule(BELOW, ResourceIds.Id.kv_item_key)
                    topMargin = kvMargin
                }
            }

        }

        // Reassigning the params makes the views request a new layout, so the changed rules take
        // effect.
        keyTv.layoutParams = keyParams
        valueTv.layoutParams = valueParams

        keyTv.text = keyText
        keyTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, keyTextSize.toFloat())
        keyTv.setTextColor(keyTextColor)
        // With the bold flag set, the secondary typeface is used, otherwise the primary one.
        keyTv.typeface = if (keyBold) TypefaceHolder.instance.secondaryTypeface else TypefaceHolder.instance.primaryTypeface

        valueTv.text = valueText
        valueTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueTextSize.toFloat())
        valueTv.setTextColor(valueTextColor)
        valueTv.typeface = if (valueBold) TypefaceHolder.instance.secondaryTypeface else TypefaceHolder.instance.primaryTypeface

        // Hide view if content is empty
        with (keyTv) { if (TextUtils.isEmpty(this.text)) this.visibility = View.GONE else this.visibility = View.VISIBLE }
        with (valueTv) { if (TextUtils.isEmpty(this.text)) this.visibility = View.GONE else this.visibility = View.VISIBLE }

    }

    /**
     * The ids must be set before refresh, since its rules refer to kv_item_key.
     */
    private fun initViews() {
        keyTv = CustomFontTextView(context)
        keyTv.id = ResourceIds.Id.kv_item_key

        valueTv = CustomFontTextView(context)
        valueTv.id = ResourceIds.Id.kv_item_value

        addView(keyTv)
        addView(valueTv)
    }

    /**
     * textSizes and textColors are read as pairs, index 0 for the key and index 1 for the value,
     * so a non-null array needs at least two entries; null keeps the current values. kvMargin and
     * layoutType are always replaced.
     */
    fun setKV(key: String?, value: String?, textSizes: IntArray?, textColors: IntArray?, kvMargin: Int, layoutType: Int) {
        keyText = key
        valueText = value

        if (textSizes != null) {
            keyTextSize = textSizes[0]
            valueTextSize = textSizes[1]
        }

        if (textColors != null) {
            keyTextColor = textColors[0]
            valueTextColor = textColors[1]
        }

        this.kvMargin = kvMargin
        this.layoutType = layoutType

        refresh()
    }

    /**
     * Applies the same rule as refresh: null or empty text hides the view with GONE, so it takes
     * no space in the layout.
     */
    private fun showKeyText() {
        keyTv.text = this.keyText
        with (keyTv) { if (TextUtils.isEmpty(this.text)) this.visibility = View.GONE else this.visibility = View.VISIBLE }
    }

    private fun showValueText() {
        valueTv.text = this.valueText
        with (valueTv) { if (TextUtils.isEmpty(this.text)) this.visibility = View.GONE else this.visibility = View.VISIBLE }
    }

    companion object {
        private const val TAG = "KVItemView"
    }
}
