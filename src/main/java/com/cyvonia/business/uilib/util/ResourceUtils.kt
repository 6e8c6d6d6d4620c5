/*
 * Holds one Resources object, set through setResources, and reads strings, dimensions, integers,
 * colors, assets and vector drawables from it. setResources must run before any other call, or the
 * lateinit field throws. blendColors mixes two colors channel by channel, and the top-level
 * getColor and getDimenPixelSize forward to this object.
 */
package com.cyvonia.business.uilib.util

import android.content.res.AssetFileDescriptor
import android.content.res.Resources
import android.graphics.Color
import android.support.annotation.ColorRes
import android.support.annotation.DimenRes
import android.support.annotation.IntegerRes
import android.support.annotation.StringRes
import android.support.graphics.drawable.VectorDrawableCompat

object ResourceUtils {
    val instance get() = this

    private lateinit var sResources: Resources

    @JvmStatic
    fun setResources(resources: Resources) {
        sResources = resources
    }

    @JvmStatic
    fun getString(@StringRes resourceId: Int): String {
        return sResources.getString(resourceId)
    }

    @JvmStatic
    fun getDimenPixelSize(@DimenRes resourceId: Int) : Int {
        return sResources.getDimensionPixelSize(resourceId)
    }

    fun getInteger(@IntegerRes resourceId: Int) : Int {
        return sResources.getInteger(resourceId)
    }

    @JvmStatic
    fun getColor(@ColorRes id: Int): Int {
        return sResources.getColor(id)
    }

    fun openAssetFd(fileName: String): AssetFileDescriptor? {
        return try {
            sResources.assets.openFd(fileName)
        } catch (e: Exception) {
            null
        }
    }

    fun blendColorRes(@ColorRes color1: Int, @ColorRes color2: Int, percent: Float): Int {
        return blendColors(getColor(color1), getColor(color2), percent)
    }

    /**
     * Mixes each channel linearly, so percent 0 gives color1 and 1 gives color2: red 200 and 100
     * at 0.25 gives (100−200)×0.25+200 = 175. Alpha is not read, Color.rgb makes the result
     * opaque, and toInt cuts off fractions.
     */
    fun blendColors(color1: Int, color2: Int, percent: Float): Int {
        val r = Color.red(color1)
        val g = Color.green(color1)
        val b = Color.blue(color1)
        return Color.rgb(((Color.red(color2) - r) * percent + r).toInt(),
                ((Color.green(color2) - g) * percent + g).toInt(),
                ((Color.blue(color2) - b) * percent + b).toInt())
    }

    fun getVectorDrawable(resId: Int, @ColorRes tintColorRes: Int): VectorDrawableCompat? {
        // create returns null when the drawable cannot be loaded, and then no tint color is read.
        return VectorDrawableCompat.create(sResources, resId, null)?.apply {
            val tintColor = getColor(tintColorRes)
            setTint(tintColor)
        }
    }

}

/** ResourceUtils.getColor, imported on its own. */
fun getColor(@ColorRes id: Int): Int = ResourceUtils.getColor(id)

/** ResourceUtils.getDimenPixelSize, imported on its own. */
fun getDimenPixelSize(@DimenRes resourceId: Int): Int = ResourceUtils.getDimenPixelSize(resourceId)
