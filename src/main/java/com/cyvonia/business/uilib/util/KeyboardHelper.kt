/*
 * Shows, hides and disables the soft keyboard through InputMethodManager and reflection, and
 * watches keyboard visibility on every global layout by comparing the window's visible frame with
 * the root view's height. addKeyboardListener registers the listener and returns it; this object
 * keeps no reference, so the caller must hold the returned listener to remove it from the
 * ViewTreeObserver later.
 */
package com.cyvonia.business.uilib.util

import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.text.InputType
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

object KeyboardHelper {
    private var tag = "UtilKeyboard"

    /**
     * The view is made focusable and focused first, since the input method shows the keyboard for
     * the focused view.
     */
    fun showKeyboard(context: Context, view: View) {
        view.apply {
            isFocusable = true
            isFocusableInTouchMode = true
            requestFocus()
        }

        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .showSoftInput(view, InputMethodManager.SHOW_FORCED)
    }

    /**
     * Only the view's window token is used, so any view attached to the same window hides the
     * keyboard.
     */
    fun hideKeyboard(context: Context, view: View) {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * 禁用某个输入框的软键盘，使用光标
     */
    fun disableSoftInput(text: EditText?) {
        // setShowSoftInputOnFocus is looked up by reflection; any failure is printed and the field
        // keeps its soft keyboard. A null text makes invoke throw, which the last catch swallows,
        // so nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                val method = EditText::class.java.getMethod("setShowSoftInputOnFocus", Boolean::class.javaPrimitiveType)
                method.isAccessible = true
                method.invoke(text, false)
            } catch (e: SecurityException) {
                e.printStackTrace()
            } catch (e: NoSuchMethodException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else
            text?.inputType = InputType.TYPE_NULL
    }

    private class KeyboardLayoutListener(
            private val view: View,
            private val onShowListener: (isShow: Boolean, height: Int) -> Unit
    ) : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            val rect = Rect()
            // 获取当前界面可视部分
            view.getWindowVisibleDisplayFrame(rect)
            // 获取屏幕的高度
            val screenHeight = view.rootView.height
            // 获取键盘高度
            val keyboardHeight = screenHeight - rect.bottom
            UtilLog.debug(tag, rect.bottom, screenHeight, keyboardHeight)
            // The keyboard counts as shown when it covers more than a quarter of the root height:
            // a screen of 2000 with rect.bottom 1200 gives 800 > 500, so shown. This runs on every
            // layout pass, so the callback can fire repeatedly with the same values.
            val isShow = keyboardHeight > screenHeight / 4
            onShowListener.invoke(isShow, keyboardHeight)
        }
    }

    /**
     * 键盘监听
     */
    fun addKeyboardListener(
            rootView: View,
            onShowListener: (isShow: Boolean, height: Int) -> Unit
    ) : ViewTreeObserver.OnGlobalLayoutListener {
        return KeyboardLayoutListener(rootView, onShowListener).also { listener ->
            rootView.viewTreeObserver.addOnGlobalLayoutListener(listener)
        }
    }
}
