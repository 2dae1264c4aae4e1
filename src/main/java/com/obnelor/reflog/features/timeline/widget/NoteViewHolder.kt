/*
 * Shows a day header row with its date and day texts. It keeps the bound DayHeaderItem so that a
 * tap on the row passes that item to onItemSelected.
 */
package com.obnelor.reflog.features.timeline.widget

import android.view.ViewGroup
import android.widget.TextView
import com.obnelor.reflog.features.timeline.TimelineItem
import com.xiayihui.tools.R

class NoteViewHolder(
    parent: ViewGroup,
    onItemSelected: (TimelineItem) -> Unit
) : TimelineViewHolder(parent.inflate(R.layout.timeline_date_item_layout)) {
    private val date = itemView.findViewById<TextView>(R.id.date)
    private val day = itemView.findViewById<TextView>(R.id.day)

    private var selectedItem: TimelineItem.DayHeaderItem? = null

    init {
        // A tap before the first bind finds selectedItem null and is ignored.
        itemView.setOnClickListener {
            selectedItem?.let { item ->
                onItemSelected(item)
            }
        }
    }

    override fun bind(item: TimelineItem, isSelected: Boolean) {
        // Any TimelineItem other than DayHeaderItem throws ClassCastException here, so only DayHeaderItem
        // rows may use this holder.
        item as TimelineItem.DayHeaderItem
        selectedItem = item

        date.text = item.dateText
        day.text = item.dayText
    }

    override fun getType(): String? {
        // Null until bound. After that it is the header's date as text.
        return selectedItem?.date?.toString()
    }
}
