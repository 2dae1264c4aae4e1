/*
 * getItemOffsets and onDraw share one test, hasDivider, so space is reserved exactly where a
 * divider is painted: under the item in a vertical list, to its right otherwise. The divider's
 * intrinsic height or width sets both the size of that gap and the size of what is drawn. onDraw
 * then paints the divider inside the gap, at the edge of the child's decorated bounds.
 */
package com.obnelor.reflog.widgets.recyclerview

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A divider after each item, except after the adapter positions for which skip is true.
 */
class SkippableDividerItemDecoration(
    private val orientation: Int,
    private val divider: Drawable,
    private val skip: (Int) -> Boolean,
) : RecyclerView.ItemDecoration() {

    /**
     * Reused by every onDraw pass to hold each child's decorated bounds, so drawing allocates no
     * Rect per child.
     */
    private val bounds = Rect()

    /**
     * A child with no adapter position, such as one whose item was just removed, gets no divider,
     * and skip is never asked about it.
     */
    private fun hasDivider(parent: RecyclerView, view: View): Boolean {
        val position = parent.getChildAdapterPosition(view)
        return position != RecyclerView.NO_POSITION && !skip(position)
    }

    /**
     * Any orientation value other than VERTICAL is treated as horizontal, here and in onDraw.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (!hasDivider(parent, view)) {
            outRect.set(0, 0, 0, 0)
        } else if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, divider.intrinsicHeight)
        } else {
            outRect.set(0, 0, divider.intrinsicWidth, 0)
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (!hasDivider(parent, child)) continue
            parent.getDecoratedBoundsWithMargins(child, bounds)
            if (orientation == LinearLayoutManager.VERTICAL) {
                // The translation is added so the divider follows an item moved by an animation.
                // For example, decorated bottom 100, translationY 10.4 and intrinsicHeight 2 give
                // bottom 110, so the divider runs from 108 to 110 across the width inside the
                // list's padding.
                val bottom = bounds.bottom + Math.round(child.translationY)
                divider.setBounds(parent.paddingLeft, bottom - divider.intrinsicHeight, parent.width - parent.paddingRight, bottom)
            } else {
                val right = bounds.right + Math.round(child.translationX)
                divider.setBounds(right - divider.intrinsicWidth, parent.paddingTop, right, parent.height - parent.paddingBottom)
            }
            divider.draw(c)
        }
    }
}
