/*
 * Runs one-shot property animations on views, plus a value animator that hands each frame to
 * callbacks. Each call builds a fresh animator, sets its interpolator, timing and any listener,
 * and starts it at once. Nothing is returned, so a running animation can't be cancelled through
 * this object. Default durations are integer resources read through ResourceUtils.
 */
package com.cyvonia.business.uilib.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import com.cyvonia.business.uilib.ResourceIds

object AnimationHelper {

    /**
     * Read from resources on every access rather than cached.
     */
    val longDuration: Long
        get() = ResourceUtils.instance.getInteger(ResourceIds.Integers.animation_duration_300)
            .toLong()


    val mediumDuration: Long
        get() = ResourceUtils.instance
            .getInteger(ResourceIds.Integers.animation_duration_225).toLong()


    fun animateTranslationY(
        view: View, startValue: Float, endValue: Float, duration: Long = longDuration,
        startDelay: Long = 0,
        listener: AnimatorListenerAdapter? = null
    ) {
        // Both ends are passed explicitly, so the view's current translation is not used as the
        // start.
        val animator = ObjectAnimator.ofFloat(view, "translationY", startValue, endValue)
        animator.interpolator = DecelerateInterpolator(1.8f)
        animator.startDelay = startDelay
        animator.duration = duration
        listener?.let { animator.addListener(listener) }
        animator.start()
    }


    fun animateAlpha(
        view: View,
        duration: Long = longDuration,
        isShow: Boolean,
        listener: AnimatorListenerAdapter? = null
    ) {
        // The view's current alpha is not read, so a half-faded view jumps to 0 or 1 before it
        // fades.
        val animator =
            if (isShow) ObjectAnimator.ofFloat(view, "alpha", 0f, 1f) else ObjectAnimator.ofFloat(view, "alpha", 1f, 0f)
        animator.interpolator = DecelerateInterpolator(1.8f)
        animator.duration = duration
        listener?.let { animator.addListener(listener) }
        animator.start()
    }


    fun animateRotation(
        view: View,
        startValue: Float,
        endValue: Float,
        duration: Long = mediumDuration,
        listener: AnimatorListenerAdapter?
    ) {
        val animator = ObjectAnimator.ofFloat(view, "rotation", startValue, endValue)
        animator.duration = duration
        listener?.let { animator.addListener(listener) }
        animator.start()
    }

    fun animateFloatValues(
        vararg values: Float, doUpdate: (Float) -> Unit = {},
        onAnimationStart: () -> Unit = {}, doEnd: () -> Unit = {}, duration: Long = longDuration
    ) {
        // values are keyframes: 0f, 1f, 0f rises to 1 and falls back to 0 within one duration.
        ValueAnimator.ofFloat(*values).setDuration(duration).apply {
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener {
                // animatedValue is typed Any, so it is converted to Float by way of its text form.
                doUpdate(it.animatedValue.toString().toFloat())
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator?) {
                    super.onAnimationStart(animation)
                    // Called with no arguments, this resolves to the lambda parameter, not to this
                    // override.
                    onAnimationStart()
                }

                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    animation?.apply {
                        this.addListener(null)
                    }
                    // doEnd also runs after a cancel, since onAnimationEnd follows
                    // onAnimationCancel.
                    doEnd()
                }
            })
            start()
        }
    }
}
