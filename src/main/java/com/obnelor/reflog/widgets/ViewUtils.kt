/*
 * Helpers for the compound drawables, text size and touch area of a TextView. The drawable helpers
 * change the view's own state, so their effect lasts only until something else sets the same
 * property. setTouchPadding goes through the parent instead: it defers to the parent's message
 * queue and installs a TouchDelegate there, so the view must already have a View parent when it is
 * called.
 */
package com.obnelor.reflog.widgets

import android.graphics.Rect
import android.view.TouchDelegate
import android.view.View
import android.widget.TextView
import androidx.annotation.Px
import app.ui.util.updateSize

/**
 * Compound-drawable and touch-area helpers for text rows.
 */
object ViewUtils {

    /**
     * Resizes the start/top/end/bottom compound drawables to size x size pixels.
     */
    @JvmStatic
    fun setDrawableSize(view: TextView, @Px size: Int) {
        // compoundDrawablesRelative gives four slots in start, top, end, bottom order, with null
        // where a slot is empty.
        val drawables = view.compoundDrawablesRelative
        for (d in drawables) {
            d?.setBounds(0, 0, size, size)
        }
        // The drawables must be set again because setCompoundDrawablesRelative keeps the bounds
        // each one already has. Setting the bounds first is what makes the new size stick.
        view.setCompoundDrawablesRelative(drawables[0], drawables[1], drawables[2], drawables[3])
    }

    @JvmStatic
    fun setIconSize(view: TextView, @Px size: Int) = setDrawableSize(view, size)

    @JvmStatic
    fun setDrawablePadding(view: TextView, @Px padding: Int) {
        view.compoundDrawablePadding = padding
    }

    @JvmStatic
    fun setDrawablePadding(view: View, @Px padding: Int) {
        (view as? TextView)?.compoundDrawablePadding = padding
    }

    /**
     * Grows the view's touch area by padding on each side, through its parent's TouchDelegate.
     */
    @JvmStatic
    fun setTouchPadding(view: View, @Px padding: Int) {
        val parent = view.parent as? View ?: return
        // Posting waits for layout, so getHitRect reads real bounds. A parent holds one
        // TouchDelegate, so a later call for a sibling replaces this one.
        parent.post {
            val rect = Rect()
            view.getHitRect(rect)
            // A negative inset grows the rect. A 40x40 hit rect at (10,10) with padding 8 becomes
            // (2,2)-(58,58), which is 56x56.
            rect.inset(-padding, -padding)
            parent.touchDelegate = TouchDelegate(rect, view)
        }
    }
}

fun TextView.setDrawablePadding(@Px padding: Int) {
    compoundDrawablePadding = padding
}

fun TextView.setTextSizePx(@Px size: Int) {
    // A pixel unit skips density and font scaling, so the size is applied as given.
    setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, size.toFloat())
}
