/*
 * Shows the view's drawable cropped to a circle inside a square view, and draws an animated arc
 * stroke over it as a spinning progress ring. onDraw draws the cached image bitmap through a
 * circular mask in an offscreen layer, then draws the arc from startAngle and sweepAngle. An
 * ObjectAnimator calls setAngle on each frame with a value from 0 to maxSweep, which updates both
 * angles and invalidates the view. start begins the endless loop, and stop ends it and zeroes the
 * arc. The bitmaps are built on the first draw, once the view has a size.
 */
package com.cyvonia.business.uilib.widget

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import com.cyvonia.business.uilib.R

class CircleImageProgress : ImageView {
  /**
   * A value of 0, from the default or an unset attribute, is replaced by the view's size on the
   * first draw.
   */
  private var imageWidth: Int = 0
  private var imageHeight: Int = 0

  private var borderWidth: Int = 0
  private var borderColor: Int = defaultBorderColor

  private var paint: Paint? = null
  private var borderPaint: Paint? = null
  private var srcBitmap: Bitmap? = null
  private var srcDrawable: Drawable? = null
  private var maskBitmap: Bitmap? = null

  private var startAngle: Float = zeroAngle
  private var sweepAngle: Float = zeroAngle

  /**
   * lastAngle and reverse detect when the repeating animator wraps from near 350 back to 0, and
   * flip the arc's direction on each wrap.
   */
  private var lastAngle: Float = zeroAngle
  private var reverse: Boolean = false

  /**
   * ObjectAnimator finds setAngle by the property name "angle", so renaming that method stops the
   * animation.
   */
  private val animator = ObjectAnimator.ofFloat(this, "angle", zeroAngle, maxSweep)

  constructor(context: Context) : super(context) {
    initAttributes(context)
  }

  constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
    initAttributes(context, attrs)
  }

  @SuppressLint("Recycle")
  private fun initAttributes(context: Context, attrs: AttributeSet? = null) {
    val a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageProgress)
    imageWidth = a.getDimensionPixelSize(
            R.styleable.CircleImageProgress_circle_image_width, defaultWidth)
    imageHeight = a.getDimensionPixelSize(
            R.styleable.CircleImageProgress_circle_image_height, defaultHeight)
    borderWidth = a.getDimensionPixelSize(
            R.styleable.CircleImageProgress_circle_border_width, defaultBorderWidth)
    borderColor = a.getColor(
            R.styleable.CircleImageProgress_circle_border_color, defaultBorderColor)
    a.recycle()

    paint = Paint(Paint.ANTI_ALIAS_FLAG)
    paint?.isDither = true
    paint?.isFilterBitmap = true

    borderPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    borderPaint?.isDither = true
    borderPaint?.style = Paint.Style.STROKE
    borderPaint?.color = borderColor
    borderPaint?.strokeCap = Paint.Cap.ROUND
    borderPaint?.strokeWidth = borderWidth.toFloat()
  }

  override fun onDraw(canvas: Canvas?) {
    if (imageWidth == defaultWidth) {
      imageWidth = width
    }

    if (imageHeight == defaultHeight) {
      imageHeight = height
    }

    drawImage(canvas)
    drawProgress(canvas)
  }

  private fun drawProgress(canvas: Canvas?) {
    if (null != canvas) {
      // The stroke is centred on the oval's edge. With borderWidth 4, the oval sits 8 px in and
      // the stroke covers 6 to 10 px, which leaves a gap to the view's edge.
      val inset = (borderWidth * 2).toFloat()
      canvas.drawArc(RectF(inset, inset, (canvas.width - inset), (canvas.height - inset)),
              startAngle, sweepAngle, false, borderPaint)
    }
  }

  private fun drawImage(canvas: Canvas?) {
    if (drawable != null) {
      // Both bitmaps are built on the first draw that has a drawable and are reused afterwards.
      // A new drawable rebuilds the image bitmap; later size changes do not rebuild them.
      if (null == srcBitmap || srcDrawable !== drawable) {
        srcBitmap = createImageBitmap()
        srcDrawable = drawable
      }
      if (null == maskBitmap) {
        maskBitmap = createMaskBitmap(width)
      }
      canvas?.let {
        // The offscreen layer lets DST_IN keep only the image pixels under the mask's opaque
        // circle, without cutting into what is already on the canvas.
        val count = it.saveLayer(0.0f, 0.0f, it.width.toFloat(), it.height.toFloat(), null)
        it.drawBitmap(srcBitmap, 0.0f, 0.0f, paint)
        paint?.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        it.drawBitmap(maskBitmap, 0.0f, 0.0f, paint)
        // paint is shared with createMaskBitmap and with the next image draw, so its transfer mode
        // must be cleared here.
        paint?.xfermode = null
        it.restoreToCount(count)
      }
    }
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    // Squares the view on its smaller side; the mask is built from the width alone and relies on
    // this.
    val min = Math.min(measuredWidth, measuredHeight)
    setMeasuredDimension(min, min)
  }

  private fun createImageBitmap(): Bitmap {
    // These offsets centre a smaller image area. They are 0 once onDraw has set the image size to
    // the view size, and then the drawable fills the whole w by h bitmap.
    val dx = (width - this.imageWidth) / 2
    val dy = (height - this.imageHeight) / 2
    val drawable = drawable

    // The larger factor makes the drawable cover the view. For example, a 300 px view with a
    // 100x150 drawable gives sx 3 and sy 2, so scale 3 and a 300x450 bitmap; a 1000x800 drawable
    // gives scale 0.375 and a 375x300 bitmap.
    val sx = width.toFloat() / drawable.intrinsicWidth
    val sy = height.toFloat() / drawable.intrinsicHeight
    val scale = Math.max(sx, sy)

    val w = Math.round(drawable.intrinsicWidth * scale)
    val h = Math.round(drawable.intrinsicHeight * scale)

    drawable.setBounds(dx, dy, w - dx, h - dy)
    val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    drawable.draw(canvas)

    return bitmap
  }

  private fun createMaskBitmap(side: Int): Bitmap {
    val vSide = side.toFloat()
    val radius: Float = vSide / 2
    val mask = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(mask)
    // Only the circle's alpha matters to DST_IN, so the paint's colour has no effect on the
    // result.
    canvas.drawCircle(radius, radius, radius, paint)
    return mask
  }

  // Invoked by the animator through the "angle" property
  fun setAngle(angle: Float) {
    this.sweepAngle = angle
    // Only the wrap from the end of one cycle back to near 0 drops the angle by more than 300, so
    // the direction flips once per cycle.
    if (lastAngle - sweepAngle > 300) {
      reverse = !reverse
    }

    // startAngle grows by 5 degrees per animation frame, not per unit of time, so the spin speed
    // follows the frame rate.
    startAngle += 5.0f
    if (reverse) {
      // In reverse cycles the sweep runs from about -350 toward 0; for example, angle 100 gives
      // -250.
      sweepAngle -= maxSweep
    }
    this.lastAngle = angle
    invalidate()
  }

  fun start(duration: Long) {
    // A call made while the animation runs is ignored, together with its new duration.
    if (!animator.isRunning) {
      animator.interpolator = DecelerateInterpolator(1.8f)
      animator.repeatCount = ValueAnimator.INFINITE
      animator.duration = duration
      animator.start()
    }
  }

  fun stop() {
    // end jumps to the final value and calls setAngle once more, so the angles must be cleared
    // after it; reverse keeps its value.
    animator.end()
    sweepAngle = zeroAngle
    startAngle = sweepAngle
    lastAngle = startAngle
    invalidate()
  }

  companion object {
    private val defaultWidth = 0
    private val defaultHeight = 0
    private val defaultBorderWidth = 0
    private val defaultBorderColor = Color.parseColor("#6C9CFF")
    private val zeroAngle = 0f
    /**
     * The sweep stops 10 degrees short of a full circle.
     */
    private var maxSweep = 350f
  }
}
