/*
 * Shows one of three states in a FrameLayout holding a DrawableTextView and a centered
 * indeterminate ProgressBar. The base state shows the normal text and background and accepts
 * clicks. The loading state shows only the spinner on the normal background. The complete state
 * shows the complete icon, text and background. Property initializers load defaults from
 * resources, then each constructor runs readAttributes to override them from XML and initViews to
 * build the children and draw the starting state. Afterwards, changing statusCode, a text or the
 * complete icon redraws through refresh, but only on a real change and, for texts and icon, only
 * while their state is showing.
 */
package com.cyvonia.business.uilib.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.annotation.DrawableRes
import androidx.annotation.Px
import com.cyvonia.business.uilib.R
import com.cyvonia.business.uilib.constants.AppConstants
import com.cyvonia.business.uilib.util.DrawableUtils.createColorStateList

class StatusView : FrameLayout {

    /**
     * Side of the square spinner in pixels; XML progress_size overrides it.
     */
    private var progressSize = resources.getDimensionPixelSize( R.dimen.size_icon_26)
    /**
     * Backing field of statusCode; holds which of the three TripleIndex states refresh draws.
     */
    private var mStatusCode = AppConstants.TripleIndex.baseIndex
    /**
     * 当前状态的index. 默认, 处于基础状态, 正常文本和背景
     */
    var statusCode: Int
    get() = mStatusCode
    set(value){
        // Setting the same value does nothing; a value matching none of the three indices leaves
        // the current look, since refresh has no branch for it.
        if (mStatusCode != value) {
            mStatusCode = value
            refresh()
        }
    }
    /**
     * 正常文本大小
     */
    @Px
    private var normalTextSize = resources.getDimensionPixelSize( R.dimen.font_14)
    /**
     * 完成文本大小
     */
    @Px
    private var completeTextSize = resources.getDimensionPixelSize( R.dimen.font_12)
    /**
     * 正常文本. Null is ignored, so text cannot be cleared this way. In any other state, the new
     * text appears on the next switch to the base state.
     */
    var normalText: String? = null
        set(normalText) {
            if (normalText != null && field != normalText) {
                field = normalText
                // readAttributes sets it before initViews has made the views.
                if (statusCode == AppConstants.TripleIndex.baseIndex && ::mDrawableTextView.isInitialized) refresh()
            }
        }
    /**
     * 完成文本. Null is ignored. The text is redrawn only while the complete state is showing.
     */
    var completeText: String? = null
        set(completeText) {
            if (completeText != null && (field == null || field != completeText)) {
                field = completeText
                if (statusCode == AppConstants.TripleIndex.secondIndex && ::mDrawableTextView.isInitialized) refresh()
            }
        }
    /**
     * 正常文本颜色
     */
    private var normalTextColor = resources.getColor( R.color.white_full)
    /**
     * 完成颜文本颜色
     */
    private var completeTextColor = resources.getColor( R.color.brand_color_blue)
    /**
     * 正常背景色
     */
    private var normalBgColor = resources.getColor( R.color.brand_color_blue)
    /**
     * 完成背景色
     */
    private var completeBgColor = resources.getColor( R.color.transparent)
    /**
     * 完成图标
     */
    private var completeIcon: Int = R.drawable.svg_complete



    /**
     * 文本icon默认大小
     */
    @Px
    private val iconSize: Int = resources.getDimensionPixelSize( R.dimen.size_icon_10)
    /**
     * 图标与文字默认间距
     */
    private val padding = resources.getDimensionPixelOffset( R.dimen.padding_2)
    /**
     * Must run after readAttributes, because the spinner tint and the first refresh read the
     * attribute values; the spinner is tinted from normalTextColor once, here.
     */
    private fun initViews(context: Context) {
        mDrawableTextView = DrawableTextView(context)
        val childParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        childParams.gravity = Gravity.CENTER
        mProgressBar = ProgressBar(context)
        mProgressBar.indeterminateTintList = createColorStateList(normalTextColor,normalTextColor)
        mProgressBar.isIndeterminate = true
        val progressParams = LayoutParams(progressSize, progressSize)
        progressParams.gravity = Gravity.CENTER
        // Draws the state read from beginning_status before the children are attached, which works
        // because refresh only touches the view objects; the spinner is added last, so it sits
        // above the label.
        refresh()
        addView(mDrawableTextView, childParams)
        addView(mProgressBar, progressParams)
    }

    private fun readAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        // Every lookup passes the current field as its fallback, so attributes left out of XML
        // keep the resource defaults.
        val ta = context.obtainStyledAttributes(attrs,R.styleable.StatusView, defStyleAttr, 0)
        ta?.let {
            progressSize = it.getDimensionPixelSize(R.styleable.StatusView_progress_size, progressSize)
            normalTextSize = it.getDimensionPixelSize(R.styleable.StatusView_normal_text_size, normalTextSize)
            completeTextSize = it.getDimensionPixelSize(R.styleable.StatusView_complete_text_size, completeTextSize)
            // getString gives null for a missing attribute, which the setter ignores, so the text
            // stays null.
            normalText = it.getString(R.styleable.StatusView_normal_text)
            completeText = it.getString(R.styleable.StatusView_complete_text)
            normalTextColor = it.getColor(R.styleable.StatusView_normal_text_color, normalTextColor)
            completeTextColor = it.getColor(R.styleable.StatusView_complete_text_color, completeTextColor)
            normalBgColor = it.getColor(R.styleable.StatusView_normal_bg_color, normalBgColor)
            completeBgColor = it.getColor(R.styleable.StatusView_complete_bg_color, completeBgColor)
            completeIcon = it.getResourceId(R.styleable.StatusView_complete_icon, completeIcon)
            // Written to the backing field, so the statusCode setter and its refresh are bypassed
            // while the views do not exist yet.
            mStatusCode = it.getInt(R.styleable.StatusView_beginning_status,mStatusCode)
            it.recycle()
        }
    }
    /**
     * 设置完成图标
     */
   fun setCompleteIcon(@DrawableRes icon: Int) {
        // Redraws only while the complete state is showing; otherwise the new icon appears on the
        // next switch to that state.
        if (completeIcon != icon) {
            completeIcon = icon
            if (statusCode == AppConstants.TripleIndex.secondIndex) refresh()
        }
    }

    /**
     * Instances made in code still pass through readAttributes, with null attrs, so every field is
     * set along one path.
     */
    constructor(context: Context) : super(context) {
        readAttributes(context,null, 0)
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        readAttributes(context,attrs, 0)
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        readAttributes(context,attrs, defStyleAttr)
        initViews(context)
    }

    /**
     * Each branch sets the visibility, drawables, background and clickability it needs, so any
     * state can follow any other; the loading branch leaves text color and size as they were
     * because its label is empty.
     */
    fun refresh() {
        when (statusCode) {
            AppConstants.TripleIndex.baseIndex -> {
                mProgressBar.visibility = View.INVISIBLE
                // 设置当前文本的上下左右图片，如果没有传，则给 null
                mDrawableTextView.setCompoundDrawables(null, null, null, null)
                mDrawableTextView.setTextColor(normalTextColor)
                mDrawableTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize.toFloat())
                // A null normalText shows an empty label.
                mDrawableTextView.text = normalText
                setBackgroundColor(normalBgColor)
                // Clicks are enabled only in this state; the loading and complete branches turn
                // them off.
                setClickable(true)
            }
            AppConstants.TripleIndex.firstIndex -> {
                // Loading: the spinner over an emptied label on the normal background.
                mProgressBar.visibility = View.VISIBLE
                // 设置当前文本的上下左右图片，如果没有传，则给 null
                mDrawableTextView.setCompoundDrawables(null, null, null, null);
                mDrawableTextView.text = ""
                setBackgroundColor(normalBgColor)
                setClickable(false)
            }
            AppConstants.TripleIndex.secondIndex -> {
                mProgressBar.visibility = View.INVISIBLE
                // The complete icon sits left of the text as an iconSize square, padding pixels
                // away from it.
                mDrawableTextView.setDrawableLeft(completeIcon)
                mDrawableTextView.setDrawableLeftSize(iconSize, iconSize)
                mDrawableTextView.compoundDrawablePadding = padding
                mDrawableTextView.setTextColor(completeTextColor)
                mDrawableTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,completeTextSize.toFloat())
                mDrawableTextView.text = completeText
                setBackgroundColor(completeBgColor)
                setClickable(false)
            }
        }
    }

    /**
     * Created in initViews; refresh and setCompleteIcon use it without a check, so calling either
     * before initViews throws because the lateinit field is unset.
     */
    private lateinit var mDrawableTextView: DrawableTextView

    private lateinit var mProgressBar: ProgressBar
}
