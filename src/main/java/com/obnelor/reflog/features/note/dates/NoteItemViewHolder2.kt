/*
 * Row holder that inflates the common note layout and hands field binding to a NoteItemViewHolder
 * built over the same item view. While a text selection is active, tag and note taps go to the
 * selection listener; otherwise they go to the action listener.
 */
package com.obnelor.reflog.features.note.dates

import android.view.ViewGroup
import com.obnelor.reflog.core.db.entity.MiniTag
import com.xiayihui.tools.R

class NoteItemViewHolder2(
    parent: ViewGroup,
    callback: NoteActionListener,
    selectionCallback: TextSelectionListener
) : NoteViewHolder(parent, R.layout.common_note_item_layout) {

    private val binder: NoteItemViewHolder = NoteItemViewHolder(
        itemView as ViewGroup,
        { tag: MiniTag ->
            if (selectionCallback.isSelected()) {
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
        }
    )

    override fun bindItem(item: ListTask, selected: Boolean?) {
        super.bindItem(item, selected)
        // The base bind runs first, then the inner binder fills the row's fields for the same
        // item.
        binder.bind(item)
    }
}
