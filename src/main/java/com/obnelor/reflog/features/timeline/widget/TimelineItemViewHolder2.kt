/*
 * Binds a note row on top of the base holder's binding, using the default timeline layout or one
 * passed in by a subclass. It keeps the NoteItem, drives the checklist line from the item's isLast
 * and hasChecklist flags, and shows the note's tags.
 */
package com.obnelor.reflog.features.timeline.widget

import android.view.ViewGroup
import com.obnelor.reflog.core.db.entity.MiniTag
import com.obnelor.reflog.features.timeline.TimelineItem
import com.obnelor.reflog.features.timeline.config.TimelineViewType
import com.obnelor.reflog.widgets.recycler.ValueSource
import com.xiayihui.tools.R

open class TimelineItemViewHolder2(
    parent: ViewGroup,
    onItemSelected: (TimelineItem) -> Unit,
    onTagSelected: (MiniTag) -> Unit,
    layout: Int = R.layout.timeline_item_layout
) : TimelineItemViewHolder(
    parent,
    onItemSelected,
    TimelineViewType.TAG,
    layout
), ValueSource {

    /**
     * line is inherited from the base holder, which is fully constructed before these initializers
     * run.
     */
    private val lineBinder = ChecklistLineBinder(line)

    private val tags = TagsViewHolder(itemView, onTagSelected)
    private var selectedItem: TimelineItem.NoteItem? = null

    override fun bind(item: TimelineItem, isSelected: Boolean) {
        // The base binding runs before the cast, so a non-NoteItem reaches super.bind before the
        // cast here throws.
        super.bind(item, isSelected)
        item as TimelineItem.NoteItem
        selectedItem = item
        lineBinder.updateVisibility(item.isLast, item.hasChecklist)
        tags.bindItem(item)
    }

    override fun getType(): String? {
        // The note id, or null before the first bind.
        return selectedItem?.noteId
    }
}
