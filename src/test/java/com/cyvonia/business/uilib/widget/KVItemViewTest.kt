package com.cyvonia.business.uilib.widget

import android.view.View
import android.widget.RelativeLayout
import com.cyvonia.business.uilib.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class KVItemViewTest {

    private fun kvItemView(vararg attrs: Pair<Int, String>): KVItemView {
        val builder = Robolectric.buildAttributeSet()
        attrs.forEach { builder.addAttribute(it.first, it.second) }
        return KVItemView(RuntimeEnvironment.getApplication(), builder.build())
    }

    @Test
    fun readsTextsColourAndInlineLayoutFromItsAttributes() {
        val view = kvItemView(
                R.attr.key_text to "配送费",
                R.attr.value_text to "¥5.00",
                R.attr.key_text_color to "#FF0000",
                R.attr.layout_type to "0")

        assertEquals("配送费", view.keyTv.text.toString())
        assertEquals("¥5.00", view.valueTv.text.toString())
        assertEquals(0xFFFF0000.toInt(), view.keyTv.currentTextColor)
        // Layout type 0 puts the value on the key's right, not below it.
        val rules = (view.valueTv.layoutParams as RelativeLayout.LayoutParams).rules
        assertEquals(R.id.kv_item_key, rules[RelativeLayout.RIGHT_OF])
        assertEquals(0, rules[RelativeLayout.BELOW])
    }

    @Test
    fun anEmptyValueIsHiddenAndShownAgainWhenSetFromOutside() {
        val view = kvItemView(R.attr.key_text to "接单")
        assertEquals(View.GONE, view.valueTv.visibility)

        view.valueText = "待骑手接单"
        assertEquals(View.VISIBLE, view.valueTv.visibility)
        assertEquals("待骑手接单", view.valueTv.text.toString())
        // Without layout_type the value is stacked below the key.
        assertEquals(R.id.kv_item_key, (view.valueTv.layoutParams as RelativeLayout.LayoutParams).rules[RelativeLayout.BELOW])
    }
}
