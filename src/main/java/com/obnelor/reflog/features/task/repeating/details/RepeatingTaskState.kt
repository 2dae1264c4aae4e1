/*
 * Holds the immutable state of the repeating-task details screen as a data class whose defaults
 * describe a new weekly task in create mode, due at 9 am from today in the device zone. The
 * generated copy() can produce each changed state.
 */
package com.obnelor.reflog.features.task.repeating.details

import com.obnelor.reflog.priority.Priority
import com.obnelor.reflog.core.db.entity.ChecklistMetadata
import com.obnelor.reflog.features.reminders.ReminderMetadata
import com.obnelor.reflog.features.reminders.RepeatMode
import com.obnelor.reflog.features.reminders.relative.RelativeReminder
import com.obnelor.reflog.features.tags.component.TagFilterState
import com.obnelor.reflog.features.task.repeating.RepeatingTask2
import com.obnelor.reflog.features.task.repeating.RepeatingTaskMapper
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime

/**
 * Defaults for startDate and timezone are computed each time an instance is built without them, so
 * they reflect the clock and zone at that moment, while copy() keeps the stored values.
 */
data class RepeatingTaskState(
    val initialized: Boolean = false,
    val isCreateMode: Boolean = true,
    val task: RepeatingTask2 = RepeatingTaskMapper.createDefault(),
    val tags: TagFilterState = TagFilterState(),
    val priority: Priority = Priority.UNPRIORITZED,
    val reminders: Set<RelativeReminder> = emptySet(),
    val checklist: ChecklistMetadata? = null,
    val secondsOfDay: LocalTime = LocalTime.of(9, 0), // default to 9 am
    val repeatMode: RepeatMode = RepeatMode.WEEKLY,
    val metadata: ReminderMetadata = ReminderMetadata.createDefault(),
    val endTime: ZonedDateTime? = null,
    val startDate: LocalDate = LocalDate.now(),
    val timezone: ZoneId = ZoneId.systemDefault(),
    val boardListId: String? = null,
    val totalRepeatingTasks: Int = -1,
    val fromBookmarkId: String? = null,
    val fromTaskId: String? = null,
    val savedTitle: String = "",
    val savedDescription: String = "",
) {
    /**
     * True when either source id is set, and false only when both are null.
     */
    fun hasSourceId(): Boolean {
        return fromBookmarkId != null || fromTaskId != null
    }
}
