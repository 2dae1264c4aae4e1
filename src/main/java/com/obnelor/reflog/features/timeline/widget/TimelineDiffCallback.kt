/*
 * Tells DiffUtil how the timeline list changed: items with equal id() are treated as the same
 * entry, and an entry counts as changed only when equals reports the old and new items as
 * different.
 */
package com.obnelor.reflog.features.timeline.widget

import androidx.recyclerview.widget.DiffUtil
import com.obnelor.reflog.features.timeline.TimelineItem

class TimelineDiffCallback(private val oldItems: List<TimelineItem>, private val newItems: List<TimelineItem>): DiffUtil.Callback() {

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Example: an item that keeps its id but changes content is reported as an update, not as
        // a removal plus an insertion.
        return oldItems[oldItemPosition].id() == newItems[newItemPosition].id()
    }

    override fun getNewListSize(): Int {
        return newItems.size
    }

    override fun getOldListSize(): Int {
        return oldItems.size
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldItems[oldItemPosition] == newItems[newItemPosition]
    }
}
