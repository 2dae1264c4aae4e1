/*
 * Holds one repeating task as an immutable value: its content (title, description, tags, priority,
 * reminders, optional checklist), its schedule (repeat mode, time of day, reminder metadata, start
 * date, optional end) and its bookkeeping for creation, update, sync and deletion. RepeatingTask2
 * names the same type.
 */
package com.obnelor.reflog.features.task.repeating

import com.obnelor.reflog.core.db.entity.ChecklistMetadata
import com.obnelor.reflog.core.db.entity.MiniTag
import com.obnelor.reflog.priority.Priority
import com.obnelor.reflog.features.reminders.ReminderMetadata
import com.obnelor.reflog.features.reminders.RepeatMode
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.ZonedDateTime

/**
 * Only checklist has a default, so every other field must be given. Equality and copy cover all
 * the constructor fields.
 */
data class RepeatingTask(
    val taskId: String,
    val serverId: Int?,
    val title: String,
    val description: String,
    val tags: Set<MiniTag>,
    val priority: Priority,
    val reminders: Set<String>,
    val checklist: ChecklistMetadata? = null,
    val repeatMode: RepeatMode,

    val secondsOfDay: LocalTime,
    val metadata: ReminderMetadata,

    val startDate: LocalDate,
    val endTimestamp: ZonedDateTime?,
    val boardList: String?,
    val lastCreated: Long?,

    val createdAt: Long,
    val updatedAt: Long,
    val syncedAt: Double?,
    val deleted: Boolean
) {
}

/**
 * The repeating task model under its other name.
 */
typealias RepeatingTask2 = RepeatingTask
