/*
 * Base for wheel-based pickers: construction inflates the subclass layout into this LinearLayout
 * and prepares a shared text style. Subclasses call setupWheel for each WheelView. It asks
 * buildItems for labels, applies colors and cyclic mode, and registers this view as the change and
 * scroll listener, so onChanged receives selection changes. findCachedView memoizes child lookups
 * by id.
 */
package com.cyvonia.business.uilib.datetimeview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.codbking.widget.genview.WheelGeneralAdapter
import com.codbking.widget.view.WheelView
import com.codbking.widget.view.OnWheelChangedListener
import com.codbking.widget.view.OnWheelScrollListener

/**
 * Wheel基类数据选择器
 */
abstract class BaseWheelPick @JvmOverloads
constructor(context: Context, private val textSize: Int = 14,
            private val textColor: Int = -0x222223,
            private val selectTextColor: Int = -0xffa04e) : LinearLayout(context), OnWheelChangedListener,
        OnWheelScrollListener {
    protected abstract fun getLayout(): Int

    protected abstract fun getItemHeight(): Int

    private var viewCache: HashMap<Int, View?>? = null

    private lateinit var wheelStyle: GenWheelText

    // This runs from the base constructor, so getLayout is called before subclass properties are
    // initialized; overrides must not read subclass state.
    init {
        initView(context)
    }

    private fun initView(context: Context) {
        wheelStyle = GenWheelText(1, textSize, textColor)
        LayoutInflater.from(context)
                .inflate(getLayout(), this)
    }

    protected fun setupWheel(wheel: WheelView, items: Array<Int>, cyclic: Boolean) {
        val adapter = WheelGeneralAdapter(context, wheelStyle)
        adapter.setData(buildItems(wheel, items))

        wheel.setSelectTextColor(textColor, selectTextColor)
        wheel.isCyclic = cyclic
        wheel.setViewAdapter(adapter)
        wheel.addChangingListener(this)
        wheel.addScrollingListener(this)
    }

    // The default yields no labels; subclasses override it to turn the values into text.
    protected open fun buildItems(wheelView: WheelView, items: Array<Int>): Array<String> {
        return arrayOf()
    }

    open fun findCachedView(viewId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        var cachedView = viewCache!![viewId]

        // A missing view stays null in the map, so each later call looks it up again.
        if (cachedView == null) {
            cachedView = findViewById(viewId)
            viewCache!![viewId] = cachedView
        }

        return cachedView
    }

    override fun onChanged(wheel: WheelView, oldValue: Int, newValue: Int) {

    }
}
