/*
 * Gathers uilib's resource ids from its generated R class into nested objects, one per resource
 * type. Each const val is inlined wherever it is used and holds only the resource id, never the
 * resource's value. A colour, dimension or integer still has to be resolved through Resources at
 * runtime, with the context of the view that uses it. Styleable is the only object that also holds
 * arrays, because an attribute set is an IntArray.
 */
package com.cyvonia.business.uilib

/**
 * Resource ids for uilib code, each taken from the R class that aapt generates; nothing here
 * holds a number of its own.
 */
object ResourceIds {

    /**
     * Ids of animation resources; the animation itself is loaded from its id at runtime.
     */
    object AnimRes {
        const val slide_fragment_left_in = R.anim.slide_fragment_left_in
        const val slide_fragment_left_out = R.anim.slide_fragment_left_out
        const val slide_right_in = R.anim.slide_right_in
        const val slide_right_out = R.anim.slide_right_out
    }

    /**
     * Colour resource ids, not ARGB values: passing one straight to a call that expects a colour
     * would use the id number as the colour. Resolve it first, as DayOrderListFragment does with
     * ResourceUtils.getColor.
     */
    object Color {
        const val brand_color_blue = R.color.brand_color_blue
        const val btn_bg_normal = R.color.btn_bg_normal
        const val btn_bg_normal_pressed = R.color.btn_bg_normal_pressed
        const val grey_3 = R.color.grey_3
        const val grey_4 = R.color.grey_4
        const val grey_6 = R.color.grey_6
        const val grey_9 = R.color.grey_9
        const val grey_ea = R.color.grey_ea
        const val white = R.color.white
        const val white_full = R.color.white_full
    }

    /**
     * Dimension resource ids; the size itself comes from getDimension or getDimensionPixelSize on
     * the current Resources, so it can differ between screen configurations.
     */
    object Dimen {
        const val border_1 = R.dimen.border_1
        const val font_12 = R.dimen.font_12
        const val font_14 = R.dimen.font_14
        const val font_18 = R.dimen.font_18
        const val font_20 = R.dimen.font_20
        const val margin_3 = R.dimen.margin_3
        const val margin_4 = R.dimen.margin_4
        const val radius_card_view = R.dimen.radius_card_view
        const val size_12 = R.dimen.size_12
        const val size_2 = R.dimen.size_2
        const val size_44 = R.dimen.size_44
        const val size_progress_bar_m = R.dimen.size_progress_bar_m
    }

    /**
     * Drawable resource ids, turned into a Drawable at runtime through Resources or ContextCompat.
     */
    object Drawable {
        const val rectangle_stroke_gray_ea = R.drawable.rectangle_stroke_gray_ea
        const val ripple_light = R.drawable.ripple_light
        const val stacking_btn_bg = R.drawable.stacking_btn_bg
    }

    /**
     * View ids from uilib's layouts. A view with one of these ids is found with findViewById
     * inside the view that inflated that layout, so a lookup from an unrelated parent returns
     * null.
     */
    object Id {
        const val ivVriCenterNavigation = R.id.ivVriCenterNavigation
        const val ivVriChecked = R.id.ivVriChecked
        const val kv_item_key = R.id.kv_item_key
        const val kv_item_value = R.id.kv_item_value
        const val llVriCenter = R.id.llVriCenter
        const val rcbVddCancel = R.id.rcbVddCancel
        const val rcbVddContent = R.id.rcbVddContent
        const val rcbVddSure = R.id.rcbVddSure
        const val text = R.id.text
        const val tvVciAlbum = R.id.tvVciAlbum
        const val tvVciCamera = R.id.tvVciCamera
        const val tvVciCancel = R.id.tvVciCancel
        /**
         * Each id names exactly one R.id field, so the same name used in two layouts resolves to
         * one number; lookups should start from the right parent.
         */
        const val tvVdpDate = R.id.tvVdpDate
        const val tvVdpLastDay = R.id.tvVdpLastDay
        const val tvVdpNextDay = R.id.tvVdpNextDay
        const val tvVriCenterTitle = R.id.tvVriCenterTitle
        const val tvVriTitle = R.id.tvVriTitle
        const val wvVpdStartHour = R.id.wvVpdStartHour
        const val wvVpdStartMinute = R.id.wvVpdStartMinute
        const val wvVpdStopHour = R.id.wvVpdStopHour
        const val wvVpdStopMinute = R.id.wvVpdStopMinute
    }

    /**
     * Ids of integer resources; the durations are read with Resources.getInteger, not taken from
     * these numbers.
     */
    object Integers {
        const val animation_duration_225 = R.integer.animation_duration_225
        const val animation_duration_300 = R.integer.animation_duration_300
    }

    /**
     * Layout ids, for inflating with LayoutInflater or giving to a dialog as its content.
     */
    object Layout {
        const val cbk_wheel_default_inner_text = R.layout.cbk_wheel_default_inner_text
        const val view_change_image = R.layout.view_change_image
        const val view_date_paging = R.layout.view_date_paging
        const val view_dialog_double = R.layout.view_dialog_double
        const val view_picker_double = R.layout.view_picker_double
        const val view_radio_item_left = R.layout.view_radio_item_left
        const val view_radio_item_middle = R.layout.view_radio_item_middle
    }

    /**
     * Style resource ids, given wherever a theme or style id is expected.
     */
    object Style {
        const val BottomDialog = R.style.BottomDialog
        const val DateTimeDialog = R.style.DateTimeDialog
    }

    object Styleable {
        /**
         * IntArray cannot be const, so each attribute set is a plain val that holds the same array
         * object as R.styleable, not a copy. It is the array passed to obtainStyledAttributes.
         */
        val CustomFontSelector: IntArray = R.styleable.CustomFontSelector
        /**
         * Each index constant is a position in the array declared just above it. For example,
         * CustomFontSelector_count_total only reads the right attribute from a TypedArray obtained
         * with CustomFontSelector.
         */
        const val CustomFontSelector_count_total = R.styleable.CustomFontSelector_count_total
        /**
         * The CustomItemInputView indices below pair with this array. Using them on another
         * styleable's TypedArray would read an unrelated attribute or run past its end.
         */
        val CustomItemInputView: IntArray = R.styleable.CustomItemInputView
        const val CustomItemInputView_item_gravity = R.styleable.CustomItemInputView_item_gravity
        const val CustomItemInputView_item_input_type = R.styleable.CustomItemInputView_item_input_type
        const val CustomItemInputView_item_line_width = R.styleable.CustomItemInputView_item_line_width
        const val CustomItemInputView_item_max_length = R.styleable.CustomItemInputView_item_max_length
        const val CustomItemInputView_item_normal_color = R.styleable.CustomItemInputView_item_normal_color
        const val CustomItemInputView_item_press_color = R.styleable.CustomItemInputView_item_press_color
        const val CustomItemInputView_item_pwd_text = R.styleable.CustomItemInputView_item_pwd_text
        const val CustomItemInputView_item_round_radius = R.styleable.CustomItemInputView_item_round_radius
        const val CustomItemInputView_item_size = R.styleable.CustomItemInputView_item_size
        const val CustomItemInputView_item_space_size = R.styleable.CustomItemInputView_item_space_size
        const val CustomItemInputView_item_style = R.styleable.CustomItemInputView_item_style
        const val CustomItemInputView_item_text_color = R.styleable.CustomItemInputView_item_text_color
        const val CustomItemInputView_item_text_size = R.styleable.CustomItemInputView_item_text_size
        /**
         * The eight drawable size indices and drawable_color below belong to this set only.
         */
        val DrawableTextView: IntArray = R.styleable.DrawableTextView
        const val DrawableTextView_drawable_bottom_height = R.styleable.DrawableTextView_drawable_bottom_height
        const val DrawableTextView_drawable_bottom_width = R.styleable.DrawableTextView_drawable_bottom_width
        const val DrawableTextView_drawable_color = R.styleable.DrawableTextView_drawable_color
        const val DrawableTextView_drawable_left_height = R.styleable.DrawableTextView_drawable_left_height
        const val DrawableTextView_drawable_left_width = R.styleable.DrawableTextView_drawable_left_width
        const val DrawableTextView_drawable_right_height = R.styleable.DrawableTextView_drawable_right_height
        const val DrawableTextView_drawable_right_width = R.styleable.DrawableTextView_drawable_right_width
        const val DrawableTextView_drawable_top_height = R.styleable.DrawableTextView_drawable_top_height
        const val DrawableTextView_drawable_top_width = R.styleable.DrawableTextView_drawable_top_width
        /**
         * The key and value attributes below index this array, and its TypedArray should be
         * recycled after reading, as obtainStyledAttributes requires.
         */
        val KVItemView: IntArray = R.styleable.KVItemView
        const val KVItemView_key_is_bold = R.styleable.KVItemView_key_is_bold
        const val KVItemView_key_text = R.styleable.KVItemView_key_text
        const val KVItemView_key_text_color = R.styleable.KVItemView_key_text_color
        const val KVItemView_key_text_size = R.styleable.KVItemView_key_text_size
        const val KVItemView_kv_margin = R.styleable.KVItemView_kv_margin
        const val KVItemView_layout_type = R.styleable.KVItemView_layout_type
        const val KVItemView_value_is_bold = R.styleable.KVItemView_value_is_bold
        const val KVItemView_value_text = R.styleable.KVItemView_value_text
        const val KVItemView_value_text_color = R.styleable.KVItemView_value_text_color
        const val KVItemView_value_text_size = R.styleable.KVItemView_value_text_size
        /**
         * A set with a single attribute, read at the index defined just below it.
         */
        val RadioView: IntArray = R.styleable.RadioView
        const val RadioView_radio_layout_type = R.styleable.RadioView_radio_layout_type
        /**
         * The four background and corner indices below belong to this array; like all the indices
         * here, they are compile-time constants while the array is not.
         */
        val RoundCornerButton: IntArray = R.styleable.RoundCornerButton
        const val RoundCornerButton_background_color_disabled = R.styleable.RoundCornerButton_background_color_disabled
        const val RoundCornerButton_background_color_normal = R.styleable.RoundCornerButton_background_color_normal
        const val RoundCornerButton_background_color_pressed = R.styleable.RoundCornerButton_background_color_pressed
        const val RoundCornerButton_corner_radius = R.styleable.RoundCornerButton_corner_radius
    }
}
