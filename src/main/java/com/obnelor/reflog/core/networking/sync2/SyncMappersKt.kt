/*
 * Converts reminders and checklists between network models and local database models in both
 * directions: NoteReminder and ChecklistModel become SingleReminder2 and Checklist2, which map
 * back to ReminderToPush and UpdateChecklist.
 */
package com.obnelor.reflog.core.networking.sync2

import com.obnelor.reflog.core.networking.model.ChecklistModel
import com.obnelor.reflog.core.networking.model.HasReminders
import com.obnelor.reflog.core.networking.model.NoteReminder
import com.obnelor.reflog.core.networking.model.ReminderToPush
import com.obnelor.reflog.core.networking.model.UpdateChecklist
import com.obnelor.reflog.datetime.zonedDateTimeOf
import com.obnelor.reflog.features.checklist.ChecklistFormatter
import com.obnelor.reflog.features.checklist.Checklist2
import com.obnelor.reflog.features.reminders.ParentType
import com.obnelor.reflog.features.reminders.SingleReminder2
import org.threeten.bp.ZonedDateTime

/**
 * A missing localId becomes an empty id. createdAt is the current time at mapping, so it differs
 * on every call.
 */
fun NoteReminder.reminder(): SingleReminder2 {
    return SingleReminder2(
            id = this.localId ?: "",
            timestamp = zonedDateTimeOf(this.startTime),
            relativeTime = this.pattern,
            parentType = ParentType.TASK,
            createdAt = ZonedDateTime.now().toEpochSecond()
    )
}

fun HasReminders.reminders(): List<SingleReminder2> {
    // A null reminders list gives an empty list, not null, so callers need no null check.
    return this.reminders?.map { it.reminder() } ?: emptyList()
}

fun ChecklistModel.toDbModel(): Checklist2 {
    val checklist = ChecklistFormatter.toChecklist(this.checklist)
    // Whatever items toChecklist produced are replaced wholesale by the mapped model items.
    return checklist.copy(items = this.items.map { ChecklistFormatter.toChecklistItem(it) })
}

/**
 * The timestamp goes out as epoch seconds, dropping its zone, and relativeTime becomes pattern,
 * the reverse of reminder(), which reads pattern into relativeTime.
 */
fun SingleReminder2.toReminderToPush(): ReminderToPush {
    return ReminderToPush(
            id = this.id,
            timestamp = this.timestamp.toEpochSecond(),
            pattern = this.relativeTime
    )
}

fun List<SingleReminder2>.toRemindersToPush(): List<ReminderToPush> {
    return this.map { it.toReminderToPush() }
}


fun Checklist2.toUpdateChecklist(): UpdateChecklist {
    return UpdateChecklist(
            checklist = ChecklistFormatter.toChecklistEntity(this),
            items = this.items.map { ChecklistFormatter.toChecklistItemEntity(it) }
    )
}
