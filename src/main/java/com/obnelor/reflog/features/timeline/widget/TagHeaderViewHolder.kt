/*
 * Binds a repeating-task row. The base holder inflates the repeating-task layout and does the
 * common binding, then this holder keeps the RepeatingTaskItem and shows its tags, reporting tag
 * taps through onTagSelected.
 */
package com.obnelor.reflog.features.timeline.widget

import android.view.ViewGroup
import com.obnelor.reflog.core.db.entity.MiniTag
import com.obnelor.reflog.features.timeline.TimelineItem
import com.obnelor.reflog.features.timeline.config.TimelineViewType
import com.xiayihui.tools.R

class TagHeaderViewHolder(
    parent: ViewGroup,
    onItemSelected: (TimelineItem) -> Unit,
    onTagSelected: (MiniTag) -> Unit
) : TimelineItemViewHolder(
    parent,
    onItemSelected,
    TimelineViewType.REPEATING_TASK,
    R.layout.timeline_repeating_task_item_layout
) {

    private val tags = TagsViewHolder(itemView, onTagSelected)
    private var selectedItem: TimelineItem.RepeatingTaskItem? = null

    override fun bind(item: TimelineItem, isSelected: Boolean) {
        super.bind(item, false)

        selectedItem = item as TimelineItem.RepeatingTaskItem
        tags.bindItem(item)
    }

    override fun getType(): String? {
        // Joins the task id and the date with a dash. Before any bind this yields "null-null".
        return "${selectedItem?.taskId}-${selectedItem?.date}"
    }
}
