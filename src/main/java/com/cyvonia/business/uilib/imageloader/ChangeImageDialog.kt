/*
 * Bottom menu dialog with camera, album and cancel entries. onCreate inflates the layout, binds
 * the three click listeners and then stretches the window to screen width at the bottom. The
 * camera and album entries run the callback passed in at construction and then close the dialog;
 * cancel only closes it.
 */
package com.cyvonia.business.uilib.imageloader

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import com.cyvonia.business.uilib.ResourceIds
import com.cyvonia.business.uilib.util.ScreenUtils
import com.cyvonia.business.uilib.widget.CustomBgTextView

/**
 * 选择拍照或相册图片的弹出菜单
 *
 */
class ChangeImageDialog(context: Context?,
                        /**点击相机按钮的回调*/
                        private val cameraStartActivity: () -> Unit,
                        /**点击相册按钮的回调*/
                        private val albumStartActivity: () -> Unit) : Dialog(context, ResourceIds.Style.BottomDialog) {
    //<editor-fold desc="覆写 @callback">
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout must be set first, because initListeners looks up the three buttons by id.
        setContentView(ResourceIds.Layout.view_change_image)
        initListeners()
        initWindow()
    }
    //</editor-fold>

    /**初始化点击事件监听器*/
    private fun initListeners() {
        findViewById<CustomBgTextView>(ResourceIds.Id.tvVciCancel)
            .setOnClickListener { dismiss() }
        findViewById<CustomBgTextView>(ResourceIds.Id.tvVciCamera)
            .setOnClickListener {
                // The callback runs before dismiss, while the dialog is still showing; the album
                // entry keeps the same order.
                cameraStartActivity()
                dismiss()
            }
        findViewById<CustomBgTextView>(ResourceIds.Id.tvVciAlbum)
            .setOnClickListener {
                albumStartActivity()
                dismiss()
            }
    }

    /**初始化dialog的位置和大小*/
    private fun initWindow() {
        // When there is no window, gravity and width are left unchanged rather than failing.
        if (window != null) {
            val window = window
            val lp = window.attributes
            lp.gravity = Gravity.BOTTOM //底部弹出
            lp.width = ScreenUtils.getScreenWidth() //设置dialog的宽等于屏幕宽度
            window.attributes = lp
        }
    }
}
