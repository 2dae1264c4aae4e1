package com.obnelor.reflog.widgets

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.util.performChildClick

/**
 * Turns a tap at (x, y) in a RecyclerView's coordinates into a click on the item view under it, or
 * on the innermost child of that item under the point.
 */
object RecyclerTouch {
    @JvmStatic
    fun consumesTap(recyclerView: RecyclerView, x: Float, y: Float): Boolean {
        val child = recyclerView.findChildViewUnder(x, y) ?: return false
        if (child is ViewGroup && child.performChildClick(x, y)) {
            return true
        }
        return child.performClick()
    }
}
