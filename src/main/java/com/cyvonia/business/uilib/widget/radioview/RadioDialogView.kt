/*
 * Shows a radio choice in one of three layouts, picked by a styled attribute or per call. The
 * zeroIndex layout shows the full RadioListView inline. The oneIndex and twoIndex layouts show a
 * single head row, from a middle or left layout, that opens the list in a drop-down popup. List
 * clicks go to the listener set by setOnRadioDialogClickListener; in the popup layouts the head
 * title is also rewritten and the popup closed. One RadioListView is built at construction and
 * reused by every setUpRadioView call.
 */
package com.cyvonia.business.uilib.widget.radioview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.cyvonia.business.uilib.ResourceIds
import com.cyvonia.business.uilib.constants.PairIndex
import com.cyvonia.business.uilib.util.AnimationHelper
import com.cyvonia.business.uilib.widget.CustomFontTextView
import com.cyvonia.business.uilib.widget.radioview.RadioListView.RadioItem

class RadioDialogView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : BaseDropDownView(context, attrs, defStyle) {

    /**
     * Holds the inline-list layout until the RadioView attribute or setUpRadioView changes it.
     */
    private var layoutType = PairIndex.instance.zeroIndex
    private lateinit var mRadioListView: RadioListView

    private var onRadioDialogClickListener: (radioItem: RadioItem) -> Unit = {}

    fun setOnRadioDialogClickListener(listener: (radioItem: RadioItem) -> Unit) {
        onRadioDialogClickListener = listener
    }

    init {
        readAttributes(attrs, defStyle)
    }

    private fun readAttributes(attrs: AttributeSet?, defStyle: Int) {
        context.obtainStyledAttributes(attrs, ResourceIds.Styleable.RadioView, defStyle, 0)?.also {
            // When the attribute is absent, the current layoutType is kept as the default.
            layoutType = it.getInt(ResourceIds.Styleable.RadioView_radio_layout_type, layoutType)
            it.recycle()
        }
        // This single list view, and the click listener set on it, is shared by every layout and
        // every later setup.
        mRadioListView = RadioListView(context)
    }

    @JvmOverloads
    fun setUpRadioView(itemList: List<RadioItem>, type: Int = layoutType) {
        layoutType = type
        // Clears the previous head or list so that repeated setups don't stack children; a type
        // outside the three cases leaves the view empty.
        removeAllViews()
        when (type) {
            PairIndex.instance.zeroIndex -> {
                mRadioListView.setUpRadioList(itemList, type)
                addView(mRadioListView)
                mRadioListView.setOnRadioListClickListener { radioItem ->
                    onRadioDialogClickListener.invoke(radioItem)
                }
            }
            PairIndex.instance.oneIndex -> {
                setUpRadioItems(itemList, ResourceIds.Layout.view_radio_item_middle, type)
            }
            PairIndex.instance.twoIndex -> {
                setUpRadioItems(itemList, ResourceIds.Layout.view_radio_item_left, type)
            }
        }
    }

    private fun setUpRadioItems(itemList: List<RadioItem>, layoutId: Int, type: Int) {
        // A single item leaves nothing to choose, so its head is shown disabled and the list view
        // is never filled.
        if (itemList.size == 1) {
            addItemView(itemList[0], layoutId, false)
        } else {
            // The last checked item is shown as the current selection
            val currentItem = itemList.lastOrNull { it.isCheck } ?: RadioItem("请选择", false)
            // With items A and B both checked, the head shows B; when none is checked, an
            // unchecked placeholder item is shown instead.
            addItemView(currentItem, layoutId, true)
            // The list is filled after the popup is built; this works because the popup holds this
            // same RadioListView instance.
            mRadioListView.setUpRadioList(itemList, type)
        }
    }

    private fun addItemView(radioItem: RadioItem?, layoutId: Int, isEnabled: Boolean) {
        // Inflating with a null parent drops the root's layout params; createDialogView later adds
        // the view as child 0.
        val contentView = LayoutInflater.from(context).inflate(layoutId, null)
        val tvVriTitle = contentView.findViewById<CustomFontTextView>(ResourceIds.Id.tvVriTitle)
        // Only the centered title is used in a head; the side title and the check mark are hidden.
        tvVriTitle.visibility = View.GONE
        val tvVriCenterTitle = contentView.findViewById<CustomFontTextView>(ResourceIds.Id.tvVriCenterTitle)
        tvVriCenterTitle.text = radioItem?.title
        val ivVriChecked = contentView.findViewById<ImageView>(ResourceIds.Id.ivVriChecked)
        ivVriChecked.visibility = View.GONE

        val ivVriCenterNavigation = contentView.findViewById<ImageView>(ResourceIds.Id.ivVriCenterNavigation)
        createRadioListDialog(contentView, ivVriCenterNavigation, isEnabled)
        contentView.isEnabled = isEnabled
    }

    private fun createRadioListDialog(

        contentView: View,
        headImageView: View?, isEnabled: Boolean) {
        if (!isEnabled) {
            headImageView?.visibility = View.GONE
        } else {
            // Set before createDialogView because DropDownPopup copies these lambdas when it is
            // built. The arrow turns from 0 to 180 degrees on open and back to 0 on close.
            showAnimation = { headV -> headV?.let { AnimationHelper.animateRotation(it, 0f, 180f, listener = null) } }
            dismissAnimation = { headV -> headV?.let { AnimationHelper.animateRotation(it, 180f, 0f, listener = null) } }
        }

        // Passing null content for a disabled head makes createDialogView return null and skip the
        // toggle listener.
        val radioListDialog = createDialogView(contentView, if (isEnabled) mRadioListView else null, headImageView)

        // Replaces any listener left from an earlier setup, including the inline layout's
        // forwarding-only listener.
        mRadioListView.setOnRadioListClickListener { radioItem ->
            onRadioDialogClickListener.invoke(radioItem)
            // Goes through the cache, which createDialogView cleared, so the lookup resolves to
            // the title inside the current head.
            val tvVriCenterTitle = findCachedView(ResourceIds.Id.tvVriCenterTitle) as CustomFontTextView
            tvVriCenterTitle.text = radioItem.title
            // radioListDialog is null for a disabled head, so in that case nothing is dismissed.
            radioListDialog?.dismiss()
        }
    }
}
