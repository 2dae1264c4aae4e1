/*
 * Turns fling gestures into LEFT or RIGHT swipe callbacks. Thresholds are in pixels and pixels per
 * second, and a flag can turn the whole detector off.
 */
package com.obnelor.reflog.features.timeline.widget

import android.view.GestureDetector
import android.view.MotionEvent
import kotlin.math.abs

internal class SwipeGestureListener(private val onSwipe: (SwipeDirection) -> Unit): GestureDetector.SimpleOnGestureListener() {

    private val minDistance = 100
    private val minVelocity = 500

    private var enabled = true

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    /**
     * When disabled, the down event is reported as not consumed, so the gesture detector does not
     * claim the touch.
     */
    override fun onDown(e: MotionEvent?): Boolean {
        return enabled
    }

    override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
        if (!enabled) return false

        // With no start event, direction comes from velocity alone. Example: velocityX -800 and
        // velocityY 200 give LEFT.
        if (e1 == null && abs(velocityX) > abs(velocityY) && abs(velocityX) > minVelocity) {
            if (velocityX > 0) {
                onSwipe(SwipeDirection.RIGHT)
            } else {
                onSwipe(SwipeDirection.LEFT)
            }
            return true
        }

        if (e1 != null && e2 != null) {
            val diffX = e2.x - e1.x
            val diffY = e2.y - e1.y
            if (abs(diffX) > abs(diffY))  {
                if (abs(diffX) > minDistance && abs(velocityX) > minVelocity) {
                    if (diffX > 0) {
                        onSwipe(SwipeDirection.RIGHT)
                    } else {
                        onSwipe(SwipeDirection.LEFT)
                    }
                }
                // A mostly horizontal fling is consumed even when it misses a threshold. For
                // example, diffX 60 fires no callback but still returns true.
                return true
            }
        }
        return false
    }

}
