/*
 * Builds a horizontal minus, count and plus stepper in code, with both buttons sharing one click
 * listener and one long-click listener that tell the buttons apart by their tag. Taps move
 * selectCount by one within 1..countTotal, and long presses jump straight to 1 or to countTotal.
 * Every real change is reported to the listener with the old and new values, and the label is
 * redrawn. While operation is disabled, presses leave the count alone and show disableMsg as a
 * long toast, but only when countTotal is above 1.
 */
package com.cyvonia.business.uilib.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import com.cyvonia.business.uilib.ResourceIds
import com.cyvonia.business.uilib.constants.AppConstants
import com.cyvonia.business.uilib.util.ResourceUtils

class CustomFontSelector: LinearLayout {
    private lateinit var textView: CustomFontTextView
    /**
     * Upper bound used by the button handlers; it stays 1 unless the count_total attribute or
     * setCountTotal supplies another value.
     */
    private var countTotal:Int = 1
    private var selectCount:Int = 1
    private var enabled = true
    private var disableMsg = "该优惠不能叠加使用！"
    private val clickListener = ButtonClickListener()
    private val longClickListener = ButtonLongClickListener()
    private var listener:OnCountSelectChangeListener? = null


    interface OnCountSelectChangeListener{
        fun onCountSelectChanged(before: Int,after: Int)
    }

    constructor(context: Context) : super(context) {
        readAttributes(context, null, 0)
        setupViews(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        readAttributes(context,attrs, 0)
        setupViews(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        readAttributes(context,attrs,defStyle)
        setupViews(context)
    }

    /**
     * Reads only count_total and keeps the current value of 1 when the attribute is absent; the
     * array is recycled once the value is read.
     */
    private fun readAttributes(context: Context, attrs: AttributeSet?, defStyle: Int){
        val array = context.obtainStyledAttributes(attrs,ResourceIds.Styleable.CustomFontSelector,defStyle,0)
        array?.let {
            countTotal = it.getInt(ResourceIds.Styleable.CustomFontSelector_count_total,countTotal)
            it.recycle()
        }
    }

    private fun setupViews(context: Context) {
        // The weights are 1, 2 and 1 with zero widths, so each button gets a quarter of the row
        // and the label gets half.
        val buttonParams = LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
        val labelParams = LayoutParams(0, LayoutParams.MATCH_PARENT, 2f)
        orientation = LinearLayout.HORIZONTAL
        setBackgroundResource(ResourceIds.Drawable.rectangle_stroke_gray_ea)

        val minusBtn = CustomFontButton(context)
        val addBtn = CustomFontButton(context)
        textView = CustomFontTextView(context)

        // Both shared listeners compare against these tags, so an untagged button would match
        // neither branch and never change the count.
        minusBtn.tag = AppConstants.CalcOperator.minusAction
        addBtn.tag = AppConstants.CalcOperator.addAction

        //设置背景和颜色
        minusBtn.setBackgroundResource(ResourceIds.Drawable.ripple_light)
        addBtn.setBackgroundResource(ResourceIds.Drawable.ripple_light)
        minusBtn.setTextColor(ResourceUtils.getColor(ResourceIds.Color.brand_color_blue))
        addBtn.setTextColor(ResourceUtils.getColor(ResourceIds.Color.brand_color_blue))
        textView.let {
            it.gravity = Gravity.CENTER
            it.setBackgroundResource(ResourceIds.Drawable.rectangle_stroke_gray_ea)
        }

        minusBtn.text = "-"
        addBtn.text = "+"

        updateText()

        minusBtn.layoutParams = buttonParams
        addBtn.layoutParams = buttonParams
        textView.layoutParams = labelParams

        addView(minusBtn)
        addView(textView)
        addView(addBtn)

        minusBtn.setOnClickListener(clickListener)
        addBtn.setOnClickListener(clickListener)
        minusBtn.setOnLongClickListener(longClickListener)
        addBtn.setOnLongClickListener(longClickListener)
    }

    private fun updateText(){
        textView.text = StringBuilder().append("$selectCount").append("（共 ").append("$countTotal").append(" 张）").toString()
    }

    /**
     * A tap on minus stops at 1 and a tap on plus stops at countTotal, so at either limit the
     * count stays the same and the listener is not called.
     */
    private inner class ButtonClickListener:OnClickListener{

        override fun onClick(v: View) {
            if (enabled){
                val beforeCount = selectCount
                if (v.tag == AppConstants.CalcOperator.minusAction){
                    //如果button点击状态为 减号
                    if (selectCount > 1){
                        selectCount--
                    }
                } else if (v.tag == AppConstants.CalcOperator.addAction){
                    //如果button点击状态为 加号
                    if (selectCount < countTotal){
                        selectCount++
                    }
                }
                // For example, tapping plus at 5 of 5 leaves 5, so the callback is skipped and
                // only the label is redrawn.
                if (beforeCount != selectCount){
                    listener?.onCountSelectChanged(beforeCount,selectCount)
                }
                updateText()
            } else {
                if (countTotal > 1){
                    Toast.makeText(v.context,disableMsg, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    private inner class ButtonLongClickListener:OnLongClickListener{

        /**
         * For example, a long press on plus at 2 of 5 sets 5 and reports (2, 5) once.
         */
        override fun onLongClick(v: View): Boolean {
            if (enabled){
                val beforeCount = selectCount
                if (v.tag == AppConstants.CalcOperator.minusAction){
                    //如果button点击状态为 减号
                    selectCount = 1
                } else if (v.tag == AppConstants.CalcOperator.addAction){
                    //如果button点击状态为 加号
                    selectCount = countTotal
                }
                if (beforeCount != selectCount){
                    listener?.onCountSelectChanged(beforeCount,selectCount)
                }
                updateText()
            } else {
                if (countTotal > 1){
                    Toast.makeText(v.context,disableMsg, Toast.LENGTH_LONG).show()
                }
            }
            // Returning false leaves the long press unconsumed, so a normal click can still follow
            // on release; at the limit just reached, that click does not change the count.
            return false
        }
    }

    /**
     * The message defaults to the one already stored, so passing only the flag keeps the previous
     * text.
     */
    fun setEnableOperation(enable:Boolean,disableMsg:String = this.disableMsg){
        this.enabled = enable
        this.disableMsg = disableMsg
    }

    fun setOnCountSelectChangeListener(listener: OnCountSelectChangeListener){
        this.listener = listener
    }

    /**
     * Stores the count as given and redraws; unlike the button handlers, it neither checks the
     * range nor calls the change listener.
     */
    fun setSelectCount(count: Int){
        this.selectCount = count
        updateText()
    }

    /**
     * Replaces the total and redraws without touching selectCount or calling the listener.
     */
    fun setCountTotal(count: Int){
        this.countTotal = count
        updateText()
    }

    fun getSelectCount(): Int{
        return selectCount
    }

    fun getCountTotal(): Int{
        return countTotal
    }
}
