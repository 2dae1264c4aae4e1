package com.obnelor.reflog.features.task.repeating.list

import com.obnelor.reflog.core.db.entity.ChecklistMetadata
import com.obnelor.reflog.core.db.entity.HasSetTag
import com.obnelor.reflog.core.db.entity.MiniTag
import com.obnelor.reflog.priority.Priority
import com.obnelor.reflog.features.board.Board
import com.obnelor.reflog.features.note.dates.Labeled
import k.b.a.h_2
import k.b.a.t

/**
 * Immutable row model for the list. id and tags fulfil Labeled and HasSetTag, so shared id- and
 * tag-based code accepts it.
 */
data class RTaskListItem(
        override val id: String,
        val title: String,
        val repetition: String,
        val time: h_2,
        val priority: Priority,
        val boardList: Board?,
        val checklist: ChecklistMetadata?,
        override val tags: Set<MiniTag>,
        val hasReminder: Boolean,
        val endTimestamp: t?,
) : Labeled, HasSetTag
