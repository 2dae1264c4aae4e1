package com.obnelor.reflog.features.timeline.widget

import android.view.ViewGroup
import com.obnelor.reflog.core.db.entity.MiniTag
import com.obnelor.reflog.features.timeline.TimelineItem
import com.obnelor.reflog.features.timeline.TimelineUtils
import com.obnelor.reflog.widgets.recycler.ValueSource
import com.xiayihui.tools.R

class TaskTimelineViewHolder(parent: ViewGroup,
                             onItemSelected: (TimelineItem) -> Unit,
                             onTagSelected: (MiniTag) -> Unit,
                             onTaskStatusUpdate: (TimelineItem?) -> Unit): TimelineItemViewHolder2(parent, onItemSelected, onTagSelected, R.layout.timeline_task_item_layout), ValueSource {

    private val taskHolder = CheckableBinder(itemView, onTaskStatusUpdate)
    private var currentItem: TimelineItem.TaskItem? = null


    /**
     * Anything other than a TaskItem throws ClassCastException. The item is kept so getType can
     * report its key, and the base class binds the converted item.
     */
    override fun bind(item: TimelineItem, selected: Boolean) {
        item as TimelineItem.TaskItem
        currentItem = item
        super.bind(TimelineUtils.toTimelineItem(item), selected)
        taskHolder.bind(item)
    }

    /**
     * Null until the first bind.
     */
    override fun getType(): String? {
        return currentItem?.getKey()
    }
}
