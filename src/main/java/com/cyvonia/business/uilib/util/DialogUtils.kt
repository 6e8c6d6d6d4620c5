/*
 * Shows Material Dialogs styled with the app's typeface, grey text, a blue accent and a white
 * background, and dismisses them. showCustomDialog builds a dialog from whichever texts, callbacks
 * and views are given and shows it. It then restyles the buttons, title and content through the
 * dialog object that show() returns. showConfirmDialog is a fixed preset of it, and dismissDialog
 * closes a dialog only while it is showing.
 */
package com.cyvonia.business.uilib.util

import android.content.Context
import android.content.DialogInterface
import android.graphics.Typeface
import android.support.v4.content.ContextCompat
import android.util.TypedValue
import android.view.View
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.GravityEnum
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.StackingBehavior
import com.cyvonia.business.uilib.ResourceIds
import com.cyvonia.business.uilib.TypefaceHolder

object DialogUtils {


    fun showCustomDialog(
        context: Context?,
        title: String? = null,
        positiveMessage: String? = null,
        negativeMessage: String? = null,
        content: String? = null,
        onPositiveCallback: MaterialDialog.SingleButtonCallback? = null,
        onNegativeCallback: MaterialDialog.SingleButtonCallback? = null,
        neutralMessage: String? = null,
        neutralCallback: MaterialDialog.SingleButtonCallback? = null,
        customView: View? = null,
        autoDismiss: Boolean = true,
        indeterminateProgress: Boolean = false,
        cancelable: Boolean = true,
        alwaysStack: Boolean = false
    ): MaterialDialog {
        // A null context fails here with a NullPointerException from !!, after which context is
        // smart-cast to non-null. Colors and the typeface are fixed; only texts, callbacks and
        // behavior flags vary per call.
        var builder = MaterialDialog.Builder(context!!)
            .typeface(TypefaceHolder.instance.primaryTypeface, Typeface.DEFAULT)
            .titleColor(ContextCompat.getColor(context, ResourceIds.Color.grey_3))
            .contentColor(ContextCompat.getColor(context, ResourceIds.Color.grey_3))
            .widgetColor(ContextCompat.getColor(context, ResourceIds.Color.brand_color_blue))
            .positiveColor(ContextCompat.getColor(context, ResourceIds.Color.brand_color_blue))
            .negativeColor(ContextCompat.getColor(context, ResourceIds.Color.grey_9))
            .neutralColor(ContextCompat.getColor(context, ResourceIds.Color.grey_9))
            .backgroundColor(ContextCompat.getColor(context, ResourceIds.Color.white))
            .autoDismiss(autoDismiss)
            .cancelable(cancelable)
            .stackingBehavior(if (alwaysStack) StackingBehavior.ALWAYS else StackingBehavior.ADAPTIVE)
            .btnStackedGravity(GravityEnum.START)
            .btnSelectorStacked(ResourceIds.Drawable.stacking_btn_bg)
        // Each optional part is set only when given, so a null text keeps the builder's default
        // for that element.
        title?.let { builder = builder.title(title) }
        content?.let { builder = builder.content(content) }
        positiveMessage?.let { builder = builder.positiveText(positiveMessage) }
        negativeMessage?.let { builder = builder.negativeText(negativeMessage) }
        neutralMessage?.let { builder = builder.neutralText(neutralMessage) }
        onPositiveCallback?.let { builder = builder.onPositive(onPositiveCallback) }
        onNegativeCallback?.let { builder = builder.onNegative(onNegativeCallback) }
        neutralCallback?.let { builder = builder.onNeutral(neutralCallback) }
        // The true argument asks the library to wrap the custom view in a scroll view.
        customView?.let { builder = builder.customView(customView, true) }
        // A custom view takes precedence over indeterminateProgress, so passing both shows no
        // spinner.
        if (customView == null && indeterminateProgress) {
            builder = builder.progress(true, 0)
        }
        var dialog: MaterialDialog? = null
        // The listener also runs on later dismissals, but shownDialog keeps its own reference, so
        // the returned dialog is unaffected.
        dialog = builder.dismissListener(DialogInterface.OnDismissListener {
            dialog = null
        }).show()
        // If the dialog was already dismissed while showing, show a fresh one
        val shownDialog = dialog ?: builder.show()
        shownDialog.apply {
            // All three actions are styled, including buttons that were given no text.
            styleButton(shownDialog, DialogAction.NEGATIVE)
            styleButton(shownDialog, DialogAction.POSITIVE)
            styleButton(shownDialog, DialogAction.NEUTRAL)
            titleView.also {
                // getDimension returns pixels, hence COMPLEX_UNIT_PX; treated as sp, the size
                // would be scaled a second time.
                it.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(ResourceIds.Dimen.font_18))
            }
            // When there is a contentView, its typeface and size are set. Otherwise only the progress
            // indicator is sized.
            if (contentView != null) {
                contentView?.also {
                    it.typeface = TypefaceHolder.instance.primaryTypeface
                }
                contentView?.also {
                    it.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(ResourceIds.Dimen.font_14))
                }
            } else {
                if (indeterminateProgress) {
                    // Width and height use the same dimension, giving a square spinner.
                    progressBar.layoutParams.width =
                        context.resources.getDimensionPixelSize(ResourceIds.Dimen.size_progress_bar_m)
                    progressBar.layoutParams.height =
                        context.resources.getDimensionPixelSize(ResourceIds.Dimen.size_progress_bar_m)
                }
            }
        }
        return shownDialog
    }

    /**
     * Applies the secondary typeface and the font_18 size to one action button and clears its top
     * and bottom padding, keeping the horizontal padding.
     */
    private fun styleButton(dialog: MaterialDialog, action: DialogAction) {
        dialog.getActionButton(action).apply {
            typeface = TypefaceHolder.instance.secondaryTypeface
            val context = dialog.context
            setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(ResourceIds.Dimen.font_18))
            setPaddingRelative(paddingLeft, 0, paddingRight, 0)
        }
    }

    /**
     * Preset of showCustomDialog with a required title, no negative or neutral text and an
     * indeterminate spinner. cancelable is false, so back presses and outside touches don't close
     * the dialog.
     */
    fun showConfirmDialog(
        context: Context,
        title: String,
        content: String? = null,
        positiveText: String? = null,
        positiveCallback: MaterialDialog.SingleButtonCallback? = null,
        negativeCallback: MaterialDialog.SingleButtonCallback? = null
    ): MaterialDialog {
        return showCustomDialog(
            context = context,
            title = title,
            content = content,
            positiveMessage = positiveText,
            onPositiveCallback = positiveCallback,
            onNegativeCallback = negativeCallback,
            indeterminateProgress = true,
            cancelable = false,
            customView = null
        )
    }


    /**
     * Null or hidden dialogs are skipped, so repeated calls do nothing after the first dismissal.
     */
    fun dismissDialog(dialog: MaterialDialog?) {
        dialog?.apply {
            if (isShowing) {
                try {
                    dismiss()
                } catch (e: IllegalArgumentException) {
                    // Failures while dismissing are ignored
                }
            }
        }
    }
}
