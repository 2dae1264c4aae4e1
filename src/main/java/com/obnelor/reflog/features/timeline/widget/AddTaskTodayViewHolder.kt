/*
 * Shows a tappable row for a date item and passes that item to onItemSelected when the row is
 * clicked. Until bind has run, selectedItem is null and clicks do nothing.
 */
package com.obnelor.reflog.features.timeline.widget

import android.view.View
import android.view.ViewGroup
import app.ui.util.show
import com.obnelor.reflog.features.timeline.TimelineItem
import com.xiayihui.tools.R

class AddTaskTodayViewHolder(parent: ViewGroup, onItemSelected: (TimelineItem) -> Unit): TimelineViewHolder(parent.inflate(R.layout.timeline_add_task_today_item_layout)) {

    private val lineView: View = itemView.findViewById(R.id.line)

    private var selectedItem: TimelineItem.DateItem? = null

    init {
        itemView.setOnClickListener {
            selectedItem?.let { onItemSelected(it) }
        }
    }

    override fun bind(item: TimelineItem, isSelected: Boolean) {
        // Binding this holder to any item other than DateItem throws ClassCastException.
        item as TimelineItem.DateItem
        selectedItem = item
        // The connecting line is visible only when the bound date item does not ask to hide it.
        lineView.show(!item.hideLine())
    }

    override fun getType(): String {
        return "add_task_today"
    }
}
