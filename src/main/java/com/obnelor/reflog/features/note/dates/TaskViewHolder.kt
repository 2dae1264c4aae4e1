/*
 * A task row that builds the shared task binder with three click handlers: tag, row and check box.
 * Each handler asks the selection callback at click time whether selection is on. If it is, the
 * tag and row handlers select this row's label and the check box does nothing. Otherwise each
 * click goes to the action listener.
 */
package com.obnelor.reflog.features.note.dates

import android.view.ViewGroup
import com.obnelor.reflog.core.db.entity.MiniTag
import com.xiayihui.tools.R

/**
 * A task row: like a note row, with a check box that toggles the task. While rows are being
 * selected, taps select instead.
 */
class TaskViewHolder(
    parent: ViewGroup,
    callback: NoteActionListener,
    selectionCallback: TextSelectionListener
) : NoteViewHolder(parent, R.layout.common_note_item_layout) {

    private val binder: SharedTaskItemViewHolder = SharedTaskItemViewHolder(
        itemView as ViewGroup,
        { tag: MiniTag ->
            if (selectionCallback.isSelected()) {
                // While label is null the tap is dropped.
                label?.let { selectionCallback.onSelected(it) }
            } else {
                callback.onTagSelected(tag)
            }
        },
        { note: ListTask ->
            if (selectionCallback.isSelected()) {
                selectionCallback.onSelected(note.label)
            } else {
                callback.onSortApplied(note)
            }
        },
        { task: ListTask ->
            if (!selectionCallback.isSelected()) {
                // A check-box tap during selection is ignored, so the status can't change by
                // mistake.
                callback.toggleTaskStatus(task)
            }
        }
    )

    override fun bindItem(item: ListTask, selected: Boolean?) {
        super.bindItem(item, selected)
        // Runs after the base bind, so the binder fills in the task parts last.
        binder.bind(item)
    }
}
