/*
 * Holds the display-ready fields of one repeating task row, built by toListItem and read by the
 * item binder. The task id serves as its label, and its tags satisfy HasSetTag.
 */
package com.obnelor.reflog.features.task.repeating.list

import com.obnelor.reflog.core.db.entity.ChecklistMetadata
import com.obnelor.reflog.core.db.entity.HasSetTag
import com.obnelor.reflog.core.db.entity.MiniTag
import com.obnelor.reflog.priority.Priority
import com.obnelor.reflog.features.board.Board
import com.obnelor.reflog.features.note.dates.Labeled
import org.threeten.bp.LocalTime
import org.threeten.bp.ZonedDateTime

data class RTaskListItem(
        val id: String,
        val title: String,
        val repetition: String,
        val time: LocalTime,
        val priority: Priority,
        val boardList: Board?,
        val checklist: ChecklistMetadata?,
        override val tags: Set<MiniTag>,
        val hasReminder: Boolean,
        val endTimestamp: ZonedDateTime?,
) : Labeled, HasSetTag {
    /**
     * The label is the id, so two items share a label only when they share an id.
     */
    override fun getLabel(): String = id
}
