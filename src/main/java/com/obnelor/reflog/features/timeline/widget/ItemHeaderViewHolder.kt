/*
 * Binds the row of an imported calendar event and keys it by the event's id.
 */
package com.obnelor.reflog.features.timeline.widget

import android.view.ViewGroup
import com.obnelor.reflog.features.timeline.TimelineItem
import com.obnelor.reflog.features.timeline.config.TimelineViewType
import com.xiayihui.tools.R

/**
 * Row of an imported calendar event: title, time range and calendar name.
 */
class ItemHeaderViewHolder(
    parent: ViewGroup,
    onItemSelected: (TimelineItem) -> Unit
) : TimelineItemViewHolder(parent, onItemSelected, TimelineViewType.EVENT, R.layout.timeline_event_item_layout) {

    private var selectedItem: TimelineItem.EventItem? = null

    /**
     * The row always binds as unselected, whatever is passed. The cast throws if the item is not
     * an EventItem.
     */
    override fun bind(item: TimelineItem, selected: Boolean) {
        super.bind(item, false)
        selectedItem = item as TimelineItem.EventItem
    }

    override fun getType(): String? {
        // The key is "event-" plus the event id, so id 42 gives "event-42". It is null before the
        // first bind.
        return selectedItem?.let { "event-${it.id}" }
    }
}
