/*
 * Glide bitmap transformation that draws a text string centered on the image as a watermark.
 * transform copies the source into a pooled bitmap of the same size and draws the text over it
 * with the shared primary typeface; blank text returns the source unchanged. The key string, built
 * from text, color and size, feeds the disk cache key, equality and hash code, so transformations
 * with equal settings share cache entries.
 */
package com.cyvonia.business.uilib.glide.transform

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.cyvonia.business.uilib.TypefaceHolder
import jp.wasabeef.glide.transformations.BitmapTransformation
import java.security.MessageDigest

/**
 * 图片添加文字水印
 * 居中
 */
class TextMarkTransformation(private val text: String, private val textColor: Int, private val textSize: Int) : BitmapTransformation() {

    override fun transform(context: Context, pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        if (text.isNotBlank()) {
            val width = toTransform.width
            val height = toTransform.height
            // Falls back to ARGB_8888 when the source has no config, so the pooled bitmap always
            // gets a concrete format.
            val bitmap = pool.get(width, height,
                    (if (toTransform.config != null) toTransform.config else Bitmap.Config.ARGB_8888)!!)
            val canvas = Canvas(bitmap)
            val paint = Paint()
            paint.isAntiAlias = true
            canvas.drawBitmap(toTransform, 0f, 0f, paint)
            paint.color = textColor
            paint.textSize = textSize.toFloat()
            paint.textAlign = Paint.Align.CENTER
            paint.typeface = TypefaceHolder.primaryTypeface
            //计算文字y坐标
            val fontMetrics = paint.fontMetrics
            val middle = toTransform.height / 2
            // Baseline that puts the glyph box's vertical middle at half the bitmap height. For
            // example, height 200, ascent -30, descent 8 gives 100 - 8 + 19 = 111.
            val y = middle - fontMetrics.descent + (fontMetrics.descent - fontMetrics.ascent) / 2
            // x is half the width, and Align.CENTER centers the text horizontally around that
            // point.
            canvas.drawText(text, toTransform.width.toFloat() / 2, y, paint)
            return bitmap
        } else {
            return toTransform
        }
    }

    fun key(): String {
        return "TextMarkTransformation(text=$text, textColor=$textColor, textSize=$textSize)"
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(key().toByteArray(Key.CHARSET))
    }

    override fun equals(other: Any?): Boolean = other is TextMarkTransformation && other.key() == key()

    override fun hashCode(): Int = key().hashCode()
}
