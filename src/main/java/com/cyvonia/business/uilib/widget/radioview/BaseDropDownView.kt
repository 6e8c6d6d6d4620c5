/*
 * Builds a vertical drop-down made of a head row and a popup. Subclasses pass a head view to
 * createDialogView, which inserts it as the first child. When content is also given, that content
 * is wrapped in a DropDownPopup that opens and closes on clicks on the head. showAnimation and
 * dismissAnimation must be set before createDialogView, because the popup copies their current
 * values when it is built. findCachedView memoizes id lookups, and the cache is cleared each time
 * a new head goes in.
 */
package com.cyvonia.business.uilib.widget.radioview

import android.content.Context
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.PopupWindow
import com.cyvonia.business.uilib.ResourceIds

abstract class BaseDropDownView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : LinearLayout(context, attrs, defStyle) {

    init {
        orientation = LinearLayout.VERTICAL
    }

    // Child views already looked up by id
    private var viewCache: HashMap<Int, View>? = null

    var showAnimation: (View?) -> Unit = {}
    var dismissAnimation: (View?) -> Unit = {}

    /**
     * Checks the cache first and calls findViewById only on a miss, storing that result; the map
     * itself is created on the first call.
     */
    open fun findCachedView(id: Int): View? {
        viewCache = viewCache ?: HashMap()
        return viewCache?.get(id)?.let { return@let it } ?: let {
            findViewById<View>(id).also {
                viewCache?.set(id, it)
            }
        }
    }

    fun createDialogView(headView: View, contentView: View? = null, anchorView: View? = null,
                                  backgroundResId: Int = ResourceIds.Color.white_full): DropDownPopup? {
        var listDialog: DropDownPopup? = null
        addView(headView, 0)
        // Views looked up in an earlier head are stale once a new head goes in.
        viewCache?.clear()
        // Without content, no popup and no click listener are created, so the head stays static
        // and the method returns null.
        if (contentView != null && context != null) {
            listDialog = DropDownPopup(context, contentView, anchorView, backgroundResId, showAnimation, dismissAnimation)
            headView.setOnClickListener(ToggleClickListener(listDialog, headView))
        }
        return listDialog
    }

    class DropDownPopup(private val context: Context, private val contentView: View,
                        private val anchorView: View?, private val backgroundResId: Int,
                        private val showAnimation: (View?) -> Unit, private var dismissAnimation: (View?) -> Unit) : PopupWindow(context) {

        init {
            setContentView(contentView)
            setBackgroundDrawable(context.resources.getDrawable(backgroundResId))
            // The popup spans the full display width in pixels rather than the anchor's width,
            // while its height follows the content.
            width = screenWidth
            height = WindowManager.LayoutParams.WRAP_CONTENT
        }

        override fun showAsDropDown(anchor: View?) {
            super.showAsDropDown(anchor)
            // The animation runs on the anchorView given at construction, not on the anchor passed
            // here, so the head's arrow can turn while the popup sits below the whole head.
            showAnimation.invoke(anchorView)
        }

        override fun dismiss() {
            super.dismiss()
            // Mirrors showAsDropDown, so the closing animation runs on the same view as the
            // opening one.
            dismissAnimation.invoke(anchorView)
        }

        private val screenWidth: Int
            get() {
                val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val outMetrics = DisplayMetrics()
                windowManager.defaultDisplay.getMetrics(outMetrics)
                return outMetrics.widthPixels
            }
    }

    // Opens the popup below the head view, or closes it when it is already showing
    private class ToggleClickListener(private val popup: DropDownPopup, private val headView: View) : View.OnClickListener {
        override fun onClick(v: View?) {
            val show = popup.isShowing
            if (show) {
                popup.dismiss()
            } else if (!show) {
                popup.showAsDropDown(headView)
            }
        }
    }
}
