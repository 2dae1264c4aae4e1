package com.obnelor.reflog.features.reminders.details

import com.obnelor.reflog.features.reminders.Reminder2
import com.obnelor.reflog.features.reminders.ReminderMetadata
import com.obnelor.reflog.features.reminders.RepeatMode
import com.obnelor.reflog.features.reminders.createReminder
import com.obnelor.reflog.features.tags.component.TagFilterState
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime

/**
 * The editor form. reminder is the stored reminder when editing (empty id when creating); the
 * other fields hold the values being edited. loading turns true once the form has been filled.
 */
data class ReminderDetailsState(
    val loading: Boolean = false,
    val mode: ReminderEditMode = ReminderEditMode.CREATE,
    val reminder: Reminder2 = createReminder(0),
    val title: String = "",
    val description: String = "",
    val time: LocalTime = LocalTime.of(9, 0),
    val timezone: ZoneId = ZoneId.systemDefault(),
    val repeatMode: RepeatMode = RepeatMode.DAILY,
    val metadata: ReminderMetadata = ReminderMetadata.createDefault(),
    val startDate: LocalDate = LocalDate.now(),
    val endTime: ZonedDateTime? = null,
    val createNoteWhenDone: Boolean = true,
    val showInTimeline: Boolean = true,
    val tagFilter: TagFilterState = TagFilterState()
)
