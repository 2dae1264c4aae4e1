/*
 * Binds a reminder row in the timeline. The base holder inflates the reminder layout and does the
 * common binding, then this holder keeps the ReminderItem and passes it to a TagsViewHolder, which
 * reports tag taps through onTagSelected.
 */
package com.obnelor.reflog.features.timeline.widget

import android.view.ViewGroup
import com.obnelor.reflog.core.db.entity.MiniTag
import com.obnelor.reflog.features.timeline.TimelineItem
import com.obnelor.reflog.features.timeline.config.TimelineViewType
import com.xiayihui.tools.R

class ItemWithTagsViewHolder(
    parent: ViewGroup,
    onItemSelected: (TimelineItem) -> Unit,
    onTagSelected: (MiniTag) -> Unit) :
    TimelineItemViewHolder(
        parent,
        onItemSelected,
        TimelineViewType.REMINDER,
        R.layout.timeline_reminder_item_layout) {

    private val tags = TagsViewHolder(itemView, onTagSelected)

    private var selectedItem: TimelineItem.ReminderItem? = null

    override fun bind(item: TimelineItem, isSelected: Boolean) {
        super.bind(item, false)
        // Only ReminderItem rows may reach this holder. Any other item throws ClassCastException
        // after super.bind has already run.
        selectedItem = item as TimelineItem.ReminderItem
        tags.bindItem(item)
    }

    override fun getType(): String? {
        // Joins the reminder id and the date with a dash. Before the first bind both are null, so
        // the key is the string "null-null".
        return "${selectedItem?.reminderId}-${selectedItem?.date?.toString()}"
    }
}
