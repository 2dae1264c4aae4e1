package com.obnelor.reflog.widgets.animation

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

/**
 * The timeline's item animator: item content changes are drawn in place instead of cross-faded,
 * so rebinding a row (e.g. a checked task) doesn't flash.
 */
class TimelineItemAnimator : DefaultItemAnimator() {
    override fun canReuseUpdatedViewHolder(viewHolder: RecyclerView.ViewHolder, payloads: MutableList<Any>): Boolean = true
}
