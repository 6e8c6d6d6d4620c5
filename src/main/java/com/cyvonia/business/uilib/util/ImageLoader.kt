/*
 * Loads images into an ImageView through Glide, with optional crop, rounded corners, blur and a
 * text mark. It also decodes downscaled bitmaps from files and encodes bitmaps as JPEG data URIs.
 * Each load method builds a RequestOptions with a transformation, a placeholder and an error
 * resource, then hands the model to a Glide request tied to the view's context. File decoding
 * makes two passes over one BitmapFactory.Options: a bounds-only pass fills outWidth and
 * outHeight, calculateInSampleSize turns these into a sample size, and a second pass decodes the
 * pixels. The object keeps no state between calls.
 */
package com.cyvonia.business.uilib.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.Base64
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.cyvonia.business.uilib.glide.transform.TextMarkTransformation
import java.io.ByteArrayOutputStream
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

object ImageLoader {
    /**
     * Returns the object itself, so ImageLoader.instance and ImageLoader reach the same singleton.
     */
    val instance get() = this

    fun loadRoundedImage(imageView: ImageView,
                         imageUrl: String?,
                         errorResId: Int,
                         radius: Int,
                         isCenterCrop: Boolean = true,
                         placeHolder: Drawable = ColorDrawable(Color.WHITE)) {

        // With isCenterCrop the image is cropped to fill the view before rounding, so the corners
        // fall on the view's edges; otherwise only the corners are rounded, with no crop first.
        // The arguments are radius, a margin of 0, and all four corners.
        val transform: Transformation<Bitmap> = if (isCenterCrop) {
            MultiTransformation<Bitmap>(CenterCrop(), RoundedCornersTransformation(radius, 0, RoundedCornersTransformation.CornerType.ALL))
        } else {
            RoundedCornersTransformation(radius, 0, RoundedCornersTransformation.CornerType.ALL)
        }

        val options = RequestOptions()
            .transform(transform)
            .placeholder(placeHolder)
            .error(errorResId)

        // Unlike loadTextImage, a null URL is passed to Glide as is, and with no fallback drawable
        // set Glide shows the error drawable, untransformed.
        Glide.with(imageView.context)
                .load(imageUrl)
                .apply(options)
                .into(imageView)
    }

    fun loadTextImage(imageView: ImageView,
                      imageUrl: String?,
                      errorResId: Int,
                      radius: Int,
                      blurRadius: Int,
                      text: String,
                      textSize: Int,
                      textColor: Int,
                      placeholderColor: Int? = null,
                      placeHolderId: Int = errorResId) {

        // Order matters: crop, round the corners, blur, and apply the text mark last so it sits
        // over the result.
        val transform =
                MultiTransformation<Bitmap>(
                        CenterCrop(),
                        RoundedCornersTransformation(radius, 0, RoundedCornersTransformation.CornerType.ALL),
                        jp.wasabeef.glide.transformations.BlurTransformation(blurRadius),
                        TextMarkTransformation(text, textColor, textSize)
                )

        // The placeholder is chosen below: a color drawable when placeholderColor is given, else
        // the resource placeHolderId, which defaults to errorResId.
        val options = RequestOptions()
                .transform(transform)
                .error(errorResId)
        if (placeholderColor != null) {
            options.placeholder(ColorDrawable(placeholderColor))
        } else {
            options.placeholder(placeHolderId)
        }


        // A null or blank URL loads errorResId as the image itself, so the crop, corners, blur and
        // text mark still apply to it.
        Glide.with(imageView.context)
                .load(if (imageUrl.isNullOrBlank()) errorResId else imageUrl)
                .apply(options)
                .into(imageView)
    }


    /**
     * Plain load with no transformation: a white placeholder while loading and errorResId on
     * failure.
     */
    fun loadImage(imageView: ImageView,
                  imageUrl: String?,
                  errorResId: Int) {
        val options = RequestOptions()
                .placeholder(ColorDrawable(Color.WHITE))
                .error(errorResId)

        Glide.with(imageView.context)
                .load(imageUrl)
                .apply(options)
                .into(imageView)
    }

    /**
     * With neither size given the sample size stays 1 and the file decodes at full resolution.
     */
    fun decodeSampledBitmap(filePath: String, reqWidth: Int? = null, reqHeight: Int? = null): Bitmap {
        // First decode with inJustDecodeBounds=true to check dimensions
        val options = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
            // In bounds-only mode decodeFile reads just the header into outWidth and outHeight;
            // calling it inside apply fills the same options object that is returned.
            BitmapFactory.decodeFile(filePath, this)
        }

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false
        // The second pass decodes with each dimension divided by inSampleSize.
        return BitmapFactory.decodeFile(filePath, options)
    }

    /**
     * Example: a 4000x3000 image with reqWidth 1000 and reqHeight 1000 gives heightRatio
     * round(3.0)=3 and widthRatio round(4.0)=4, so 4. Because the ratios are rounded, 1400 wide
     * against 1000 gives round(1.4)=1, and the result can stay larger than requested.
     */
    private fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int?, reqHeight: Int?): Int {
        // Raw height and width of image
        val (height: Float, width: Float) = options.outHeight.toFloat() to options.outWidth.toFloat()
        var inSampleSize = 1

        // With both bounds given the larger ratio wins, so the tighter side sets the scale.
        if (reqWidth != null && reqHeight != null) {
            if (height > reqHeight || width > reqWidth) {

                // Calculate ratios of height and width to requested height and width
                val heightRatio = Math.round(height / reqHeight)
                val widthRatio = Math.round(width / reqWidth)

                // Choose the larger ratio as inSampleSize value, at least 1
                inSampleSize = Math.max(widthRatio, heightRatio)
                inSampleSize = Math.max(inSampleSize, 1)
            }
        } else {
            // With one bound only that side is compared, e.g. width 3000 and reqWidth 1000 give 3;
            // the other side is ignored.
            if (reqWidth != null) {
                if (width > reqWidth) {
                    inSampleSize = Math.max(1, Math.round(width / reqWidth))
                }
            } else if (reqHeight != null) {
                if (height > reqHeight) {
                    inSampleSize = Math.max(1, Math.round(height / reqHeight))
                }
            }
        }

        return inSampleSize
    }

    /**
     * quality is the JPEG quality, 0 to 100. Base64.DEFAULT wraps lines, and the result carries a
     * data URI prefix.
     */
    fun compressToBase64(bitmap: Bitmap, quality: Int = 80) =
            ByteArrayOutputStream()
                    .also { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it) }
                    .toByteArray()
                    .also { UtilLog.debug("UtilImage", "压缩后的大小=${it.size}") }
                    .let { "data:image/jpeg;base64," + Base64.encodeToString(it, Base64.DEFAULT) }
}
