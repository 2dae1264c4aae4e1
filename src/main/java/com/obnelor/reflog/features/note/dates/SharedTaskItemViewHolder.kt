/*
 * Extends the note row with a task checkbox. bind marks the box as checked when the status is
 * DONE. A tap plays the task sound if the item is not yet completed, then hands the item to
 * toggleCallback after a delay.
 */
package com.obnelor.reflog.features.note.dates

import android.view.ViewGroup
import com.obnelor.reflog.core.db.entity.MiniTag
import com.obnelor.reflog.datetime.withDelay
import com.obnelor.reflog.sound.SoundPoolManager
import com.obnelor.reflog.features.note.NoteStatus
import com.obnelor.reflog.features.timeline.widget.TaskItemViewHolder

class SharedTaskItemViewHolder(itemView: ViewGroup,
                               openTag: (MiniTag) -> Unit,
                               openNote: (ListItem) -> Unit,
                               private val toggleCallback: (ListItem) -> Unit
) : NoteItemViewHolder(itemView, openTag, openNote) {

    /**
     * Kept here because the parent's item field is private.
     */
    private var currentItem: ListItem? = null
    private val taskCheckbox = TaskItemViewHolder(itemView, true, { updateTaskStatus() })

    override fun bind(item: ListItem) {
        super.bind(item)
        currentItem = item
        taskCheckbox.setCompleted(item.status == NoteStatus.DONE)
    }

    private fun updateTaskStatus() {
        currentItem?.let { item ->
            if (!item.isCompleted()) {
                SoundPoolManager.getSoundManager().playTaskSound()
            }

            // The item is captured at tap time, so toggleCallback receives that item even if the
            // row is rebound before the 300 delay ends.
            withDelay(300) {
                toggleCallback(item)
            }
        }
    }
}
