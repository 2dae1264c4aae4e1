/*
 * Forwards every touch to a fling detector and remembers where the last down happened. An up at
 * the same spot on a RecyclerView counts as a tap, and RecyclerTouch's answer is returned in place
 * of the detector's.
 */
package com.obnelor.reflog.features.timeline.widget

import android.annotation.SuppressLint
import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.obnelor.reflog.widgets.RecyclerTouch

/**
 * Passes touches to a swipe detector. A tap whose up position matches the down position on a
 * RecyclerView is answered by RecyclerTouch instead.
 */
class SwipeTouchListener(context: Context, onSwipe: (SwipeDirection) -> Unit): View.OnTouchListener {

    private val gestureListener = SwipeGestureListener(onSwipe)
    private val gestureDetector = GestureDetector(context, gestureListener)

    /**
     * These are written only on ACTION_DOWN, so they keep their values between gestures.
     */
    private var downAction: Int? = null
    private var downX: Float? = null
    private var downY: Float? = null

    private fun recordDownPosition(event: MotionEvent?) {
        if (event?.action == MotionEvent.ACTION_DOWN) {
            this.downAction = event.action
            this.downX = event.x
            this.downY = event.y
        }
    }

    fun setEnabled(enabled: Boolean) {
        gestureListener.setEnabled(enabled)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {

        // Every event reaches the detector first, so its internal state stays consistent even when
        // the tap branch decides the return value.
        val swipeConsumed = gestureDetector.onTouchEvent(event)

        if (event != null && event.action == MotionEvent.ACTION_UP && downAction != null && downAction == MotionEvent.ACTION_DOWN) {
            // Coordinates are truncated to integers before comparing. Example: a down at 10.4 and
            // an up at 10.9 both become 10 and count as a tap.
            if (event.x.toInt() == downX?.toInt() && event.y.toInt() == downY?.toInt() && v is RecyclerView) {
                val consumed = RecyclerTouch.consumesTap(v, event.x, event.y)

                recordDownPosition(event)

                return consumed
            }
        }

        recordDownPosition(event)

        return swipeConsumed
    }

}
