/*
 * Extension helpers for a RecyclerView: two attach a line divider whose drawable is picked by
 * orientation, and one scrolls near a given adapter position inside a block passed to withDelay.
 */
package com.obnelor.reflog.datetime

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obnelor.reflog.widgets.recyclerview.SkippableDividerItemDecoration
import com.xiayihui.tools.R

fun RecyclerView.addDivider(orientation: Int) {
    // A non-horizontal list gets the horizontal line drawable and a horizontal list gets the
    // vertical one; the !! throws if getDrawable returns null.
    val drawable = if (orientation != LinearLayoutManager.HORIZONTAL) R.drawable.horizontal_line_drawable else R.drawable.vertical_line_drawable
    val divider = DividerItemDecoration(this.context, orientation)
    divider.setDrawable(ContextCompat.getDrawable(this.context, drawable)!!)
    addItemDecoration(divider)
}

fun RecyclerView.addSkippableDivider(
    orientation: Int,
    skip: (Int) -> Boolean
) {
    val drawable = if (orientation != LinearLayoutManager.HORIZONTAL) R.drawable.horizontal_line_drawable else R.drawable.vertical_line_drawable
    val divider = SkippableDividerItemDecoration(orientation, ContextCompat.getDrawable(this.context, drawable)!!, skip)
    addItemDecoration(divider)
}

// After a short delay, scrolls so that the item next to the given position is visible.
fun RecyclerView.followItem(position: Int) {
    withDelay(30) {
        val layoutManager = layoutManager as? LinearLayoutManager
        val visibleIndex = layoutManager?.findLastVisibleItemPosition()
        // If the target is at or above the last visible row, step back one row; e.g. position 4
        // with rows up to 7 visible scrolls to 3.
        if (visibleIndex != null && visibleIndex >= position && position >= 1) {
            scrollToPosition(position - 1)
            return@withDelay
        }

        // Otherwise aim one past the target when it exists: with 10 items, position 4 goes to 5
        // and position 9 falls back to 8; an adapter must be set or the !! throws.
        val index = when {
            position == 0 -> 0
            position + 1 < adapter!!.itemCount -> position + 1
            else -> position - 1
        }

        scrollToPosition(index)
    }
}
