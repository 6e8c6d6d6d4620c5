/*
 * Exercises uilib widgets through the views they build: KVItemView read from an attribute set,
 * AutoFormatEditText grouping, small input and label views, CircleImageProgress drawing, and the
 * radio list and drop-down. Views are laid out with layoutAt and drawn into bitmaps. The radio
 * tests click rows through the ListView, or through the popup window Robolectric records, then
 * read back titles and text colours.
 */
package com.cyvonia.business.uilib.widget

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import com.cyvonia.business.takeaway.testing.layoutAt
import com.cyvonia.business.uilib.R
import com.cyvonia.business.uilib.constants.AppConstants
import com.cyvonia.business.uilib.util.ResourceUtils
import com.cyvonia.business.uilib.widget.radioview.RadioDialogView
import com.cyvonia.business.uilib.widget.radioview.RadioListView
import com.cyvonia.business.uilib.widget.radioview.RadioListView.RadioItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class KVItemViewTest {

    /** Widgets read their default sizes and colours through ResourceUtils, as the app sets it up. */
    @Before
    fun setUpResources() {
        ResourceUtils.setResources(RuntimeEnvironment.getApplication().resources)
    }

    /**
     * Builds the view from an attribute set, as inflation from XML would; each pair is an
     * attribute id and its value written as it would be in XML.
     */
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
        // #FF0000 carries no alpha, so it reads back fully opaque as 0xFFFF0000.
        assertEquals(0xFFFF0000.toInt(), view.keyTv.currentTextColor)
        // Layout type 0 puts the value on the key's right, not below it.
        val rules = (view.valueTv.layoutParams as RelativeLayout.LayoutParams).rules
        assertEquals(R.id.kv_item_key, rules[RelativeLayout.RIGHT_OF])
        // In RelativeLayout rules an entry of 0 means the rule is unset, so the value is not also
        // placed below the key.
        assertEquals(0, rules[RelativeLayout.BELOW])
    }

    @Test
    fun anEmptyValueIsHiddenAndShownAgainWhenSetFromOutside() {
        val view = kvItemView(R.attr.key_text to "接单")
        // Only key_text is given, so the value starts empty and its TextView is gone rather than
        // taking space.
        assertEquals(View.GONE, view.valueTv.visibility)

        // Setting valueText after construction must make the value visible again; the hidden state
        // is not fixed at construction.
        view.valueText = "待骑手接单"
        assertEquals(View.VISIBLE, view.valueTv.visibility)
        assertEquals("待骑手接单", view.valueTv.text.toString())
        // Without layout_type the value is stacked below the key.
        assertEquals(R.id.kv_item_key, (view.valueTv.layoutParams as RelativeLayout.LayoutParams).rules[RelativeLayout.BELOW])
    }

    @Test
    fun formattedFieldsGroupLongNumbersAndKeepTheGivenDigitLimit() {
        val context = RuntimeEnvironment.getApplication()
        val grouped = AutoFormatEditText(context).apply { setFormatter(AppConstants.FormatConfig.spanCount, "") }
        grouped.setText("1234567890")
        // Ten digits come back grouped in threes from the right: 1234567890 gives 1,234,567,890.
        assertEquals("1,234,567,890", grouped.text.toString())

        // The third argument, 9, is the digit limit: nine digits fit exactly, so none is cut and,
        // under stepCount, no separator is added.
        val count = AutoFormatEditText(context).apply { setFormatter(AppConstants.FormatConfig.stepCount, "", 9) }
        count.setText("123456789")
        assertEquals("123456789", count.text.toString())
    }

    @Test
    fun smallInputsDrawTheirIconsAndBoxes() {
        val context = RuntimeEnvironment.getApplication()
        // a one-box code input draws
        val input = CustomItemInputView(context).apply { setUpInputView(0, 0, 1) }
        input.layoutAt(200, 60)
        input.draw(Canvas(Bitmap.createBitmap(200, 60, Bitmap.Config.ARGB_8888)))

        // a left icon set without a configured size shows at its own size
        val label = DrawableTextView(context)
        label.setDrawableLeft(R.drawable.svg_complete)
        val icon = label.compoundDrawables[0]!!
        assertTrue(icon.intrinsicWidth > 0)
        // Bounds equal to the intrinsic size show that the icon was sized to itself; a drawable
        // with empty bounds would draw nothing.
        assertEquals(Rect(0, 0, icon.intrinsicWidth, icon.intrinsicHeight), icon.bounds)

        // scrolling a page reaches the scroll listener
        val web = SafeWebView(context)
        var scrolledTo = -1
        web.setOnScrollChangeListener { _, _, y, _, _ -> scrolledTo = y }
        // View.scrollTo calls onScrollChanged at once, so the listener has run before the
        // assertion reads scrolledTo; -1 would show it never ran.
        web.scrollTo(0, 40)
        assertEquals(40, scrolledTo)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun circleImageShowsALargePhotoAndThePhotoThatReplacesIt() {
        val context = RuntimeEnvironment.getApplication()
        fun photo(color: Int) = BitmapDrawable(context.resources, Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(color) })
        // centreOf draws the view into a fresh 100 by 100 bitmap and reads its middle pixel, so
        // the view must be laid out at that size first.
        fun centreOf(view: View) = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }.getPixel(50, 50)
        val avatar = CircleImageProgress(context)
        // The 400 by 300 photo is larger than the 100 by 100 view, so it must be fitted into the
        // circle for its colour to reach the centre.
        avatar.setImageDrawable(photo(Color.RED))
        avatar.layoutAt(100, 100)
        assertEquals(Color.RED, centreOf(avatar))

        // The view is drawn again without a new layout, so whatever it prepared for the red photo
        // must give way to the blue one.
        avatar.setImageDrawable(photo(Color.BLUE))
        assertEquals(Color.BLUE, centreOf(avatar))
    }

    @Test
    fun radioListChecksTheTappedRowAcrossModesAndRefreshes() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val list = RadioListView(activity)
        activity.setContentView(list)
        val items = listOf(RadioItem("A", true), RadioItem("B"), RadioItem("C"))
        var chosen: RadioItem? = null
        list.setOnRadioListClickListener { chosen = it }
        // row finds the laid-out child whose title view with the given id shows title. The id
        // differs by mode, tvVriTitle in the plain list and tvVriCenterTitle in the bordered one,
        // and first throws if no such row is on screen.
        fun row(titleId: Int, title: String) = (0 until list.childCount).map(list::getChildAt)
                .first { it.findViewById<TextView>(titleId)?.text?.toString() == title }

        list.setUpRadioList(items)
        list.layoutAt(480, 800)
        // switched to a bordered list, and set up again to refresh it
        list.setUpRadioList(items, 1)
        list.setUpRadioList(items, 1)
        list.layoutAt(480, 800)
        assertTrue(row(R.id.tvVriCenterTitle, "B").findViewById<View>(R.id.tvVriCenterTitle).isShown)
        // performItemClick takes the ListView's item-click path with the row's adapter position,
        // as a tap would, and the listener receives the tapped RadioItem.
        list.performItemClick(row(R.id.tvVriCenterTitle, "B"), list.getPositionForView(row(R.id.tvVriCenterTitle, "B")), 0)
        assertEquals("B", chosen?.title)
        list.layoutAt(480, 800)
        // After a new layout, the tapped row B shows brand blue and A, checked at the start, is
        // back to grey: a click moves the single check.
        assertEquals(activity.getColor(R.color.brand_color_blue), row(R.id.tvVriCenterTitle, "B").findViewById<TextView>(R.id.tvVriCenterTitle).currentTextColor)
        assertEquals(activity.getColor(R.color.grey_3), row(R.id.tvVriCenterTitle, "A").findViewById<TextView>(R.id.tvVriCenterTitle).currentTextColor)
        // the bottom border row is no item
        list.performItemClick(list.getChildAt(list.childCount - 1), list.count - 1, 0)
        // The border row sits past the items, so clicking it leaves the listener's last choice at
        // B.
        assertEquals("B", chosen?.title)

        // back to the plain list, the rows show their titles again
        list.setUpRadioList(items)
        list.layoutAt(480, 800)
        assertTrue(row(R.id.tvVriTitle, "C").findViewById<View>(R.id.tvVriTitle).isShown)
    }

    @Test
    fun dropDownHeadShowsTheItemPickedAfterASecondSetUp() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val radio = RadioDialogView(activity)
        activity.setContentView(radio)
        val items = listOf(RadioItem("近3天"), RadioItem("近7天", true), RadioItem("近30天"))
        // pick opens the drop-down by clicking the head, which is child 0, and takes the ListView
        // from the popup Robolectric saw last. It finds the row by title through the adapter and
        // clicks that position. The view passed is null, so the selection must come from the
        // position alone.
        fun pick(title: String) {
            radio.getChildAt(0).performClick()
            val list = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as ListView
            val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as? RadioItem)?.title == title }
            list.performItemClick(null, position, position.toLong())
        }
        radio.setUpRadioView(items, 1)
        pick("近3天")
        // A second set-up between picks must leave the drop-down working, so the head shows the
        // item picked after it and not the one chosen at set-up.
        radio.setUpRadioView(items, 1)
        pick("近30天")
        assertEquals("近30天", radio.getChildAt(0).findViewById<TextView>(R.id.tvVriCenterTitle).text.toString())
    }
}
