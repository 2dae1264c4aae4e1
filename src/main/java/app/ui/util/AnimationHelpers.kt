package app.ui.util

import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.CycleInterpolator

/**
 * Small one-shot view animations. Each starts from the view's current state and leaves the view in
 * its end state.
 */
object AnimationHelpers {

    @JvmStatic
    @JvmOverloads
    fun fadeIn(view: View, duration: Long = 300L, onEnd: () -> Unit = {}) {
        view.animate().cancel()
        if (view.visibility != View.VISIBLE) {
            view.alpha = 0f
            view.visibility = View.VISIBLE
        }
        view.animate()
            .alpha(1f)
            .setDuration(duration)
            .withEndAction { onEnd() }
            .start()
    }

    /**
     * Ends GONE with its alpha restored, so a later show() makes it fully visible.
     */
    @JvmStatic
    @JvmOverloads
    fun fadeOut(view: View, duration: Long = 300L, onEnd: () -> Unit = {}) {
        view.animate().cancel()
        view.animate()
            .alpha(0f)
            .setDuration(duration)
            .withEndAction {
                view.visibility = View.GONE
                view.alpha = 1f
                onEnd()
            }
            .start()
    }

    /**
     * Moves the view sideways `times` times within `duration`.
     */
    @JvmStatic
    @JvmOverloads
    fun shake(view: View, times: Int = 3, duration: Long = 400L) {
        val amplitude = DimensionUtils.dpToPx(view, 8).toFloat()
        ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0f, amplitude).apply {
            this.duration = duration
            interpolator = CycleInterpolator(times.toFloat())
            start()
        }
    }

    /**
     * Rotates to the absolute angle in degrees.
     */
    @JvmStatic
    fun rotate(view: View, degrees: Int) {
        view.animate().rotation(degrees.toFloat()).setDuration(200L).start()
    }

    /**
     * Grows and shrinks the view once over the duration.
     */
    @JvmStatic
    @JvmOverloads
    fun pulse(view: View, duration: Long = 600L) {
        val scale = ValueAnimator.ofFloat(1f, 1.15f, 1f)
        scale.duration = duration
        scale.addUpdateListener {
            val value = it.animatedValue as Float
            view.scaleX = value
            view.scaleY = value
        }
        scale.start()
    }

    /**
     * Blinks the view: its alpha drops and comes back twice.
     */
    @JvmStatic
    fun highlight(view: View) {
        ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0.4f, 1f, 0.4f, 1f).apply {
            duration = 1000L
            start()
        }
    }

    /**
     * Stops any running animation and puts the view back to its unanimated state.
     */
    @JvmStatic
    fun resetAnimation(view: View) {
        view.animate().cancel()
        view.clearAnimation()
        view.alpha = 1f
        view.scaleX = 1f
        view.scaleY = 1f
        view.translationX = 0f
        view.translationY = 0f
    }
}

/**
 * Animates an ARGB color from `from` to `to`, calling onUpdate with each value.
 */
fun animate(from: Int, to: Int, duration: Long, onUpdate: (Int) -> Unit): Animator {
    val animator = ValueAnimator.ofObject(ArgbEvaluator(), from, to)
    animator.duration = duration
    animator.addUpdateListener { onUpdate(it.animatedValue as Int) }
    animator.start()
    return animator
}

fun animateCheckbox(view: View) {
    AnimationHelpers.pulse(view, 300L)
}

@JvmName("fadeInView")
fun fadeIn(view: View, duration: Long = 300L) = AnimationHelpers.fadeIn(view, duration)

@JvmName("fadeOutView")
fun fadeOut(view: View, duration: Long = 300L) = AnimationHelpers.fadeOut(view, duration)

fun View.fadeIn(onEnd: () -> Unit = {}) = AnimationHelpers.fadeIn(this, 300L, onEnd)

fun View.fadeOut(onEnd: () -> Unit = {}) = AnimationHelpers.fadeOut(this, 300L, onEnd)

/**
 * Fades in when show is true, out (to GONE) otherwise; a view already in that state is left alone.
 */
fun View.fade(show: Boolean, duration: Long = 300L) {
    if (show) {
        if (visibility != View.VISIBLE || alpha < 1f) AnimationHelpers.fadeIn(this, duration)
    } else if (visibility == View.VISIBLE) {
        AnimationHelpers.fadeOut(this, duration)
    }
}

fun View.crossFade(show: Boolean) = fade(show)

fun View.animateIn() = AnimationHelpers.fadeIn(this, 200L)

fun View.animateOut(action: () -> Unit) = AnimationHelpers.fadeOut(this, 200L, action)

/**
 * Fades the view to VISIBLE, or out to the given INVISIBLE/GONE, then runs onEnd.
 */
fun View.animateVisibility(visibility: Int, onEnd: () -> Unit = {}) {
    animate().cancel()
    if (visibility == View.VISIBLE) {
        AnimationHelpers.fadeIn(this, 300L, onEnd)
    } else {
        animate().alpha(0f).setDuration(300L).withEndAction {
            this.visibility = visibility
            alpha = 1f
            onEnd()
        }.start()
    }
}

fun View.animateVisibility(duration: Long) = AnimationHelpers.fadeIn(this, duration)

fun View.bounce(times: Int, duration: Long) {
    ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, 0f, -DimensionUtils.dpToPx(this, 6).toFloat()).apply {
        this.duration = duration
        interpolator = CycleInterpolator(times.toFloat())
        start()
    }
}

fun View.shake() = AnimationHelpers.shake(this)
