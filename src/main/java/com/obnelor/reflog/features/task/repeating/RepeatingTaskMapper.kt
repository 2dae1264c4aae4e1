package com.obnelor.reflog.features.task.repeating

import com.obnelor.reflog.core.db.entity.ChecklistMetadata
import com.obnelor.reflog.core.db.entity.MiniTag
import com.obnelor.reflog.core.db.entity.RepeatingTask
import com.obnelor.reflog.core.db.entity.replace
import com.obnelor.reflog.datetime.toZonedDateTimeAt
import com.obnelor.reflog.datetime.zonedDateTimeOf
import com.obnelor.reflog.priority.Priority
import com.obnelor.reflog.domain.model.priority.priorityFromValue
import com.obnelor.reflog.features.board.BoardItem
import com.obnelor.reflog.features.note.Note2
import com.obnelor.reflog.features.note.NoteBoardList
import com.obnelor.reflog.features.note.NoteSource
import com.obnelor.reflog.features.note.NoteStatus
import com.obnelor.reflog.features.note.NoteType
import com.obnelor.reflog.features.reminders.ParentType
import com.obnelor.reflog.features.reminders.RepeatMode
import com.obnelor.reflog.features.reminders.ReminderMetadata
import com.obnelor.reflog.features.reminders.SingleReminder2
import com.obnelor.reflog.features.reminders.parseMode
import com.obnelor.reflog.features.reminders.relative.RelativeReminder
import com.obnelor.reflog.features.reminders.relative.relativeTimeString
import com.obnelor.reflog.features.reminders.relative.resolveTimestamp
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.ZonedDateTime

/**
 * Daily at 09:00 from today with no end; createdAt and updatedAt share one instant.
 */
fun createDefault(): RepeatingTask2 {
    val zonedDateTime = ZonedDateTime.now()
    val now = zonedDateTime.toEpochSecond()

    return RepeatingTask2(
        boardList = null,
        taskId = "",
        title = "",
        description = "",
        tags = emptySet(),
        priority = Priority.UNPRIORITZED,
        reminders = emptySet(),
        repeatMode = RepeatMode.DAILY,
        secondsOfDay = LocalTime.of(9, 0),
        metadata = ReminderMetadata.createDefault(),
        startDate = zonedDateTime.toLocalDate(),
        endTimestamp = null,
        lastCreated = null,
        createdAt = now,
        updatedAt = now,
        serverId = null,
        syncedAt = null,
        deleted = false
    )
}

/**
 * Each reminder is resolved against the given date at secondsOfDay. Strings that RelativeReminder
 * cannot parse are dropped.
 */
private fun RepeatingTask2.buildReminders(date: LocalDate, now: ZonedDateTime): List<SingleReminder2> {
    val dateWithTime = date.toZonedDateTimeAt(secondsOfDay)
    return reminders
            .mapNotNull { RelativeReminder.parse(it) }
            .mapNotNull {
                SingleReminder2(
                    id = "",
                    timestamp = it.resolveTimestamp(dateWithTime),
                    relativeTime = it.relativeTimeString(),
                    parentType = ParentType.TASK,
                    createdAt = now.toEpochSecond()
                )
            }
}

/**
 * An end on the same day counts as expired: an end on 10 March makes 10 March expired.
 */
fun RepeatingTask2.isExpired(date: LocalDate): Boolean {
    return endTimestamp != null && endTimestamp.toLocalDate() <= date
}

/**
 * Tags, reminders and boardList are not written here, and enabled is always 1.
 */
fun RepeatingTask2.toEntity(): RepeatingTask {
    return RepeatingTask(
        id = taskId,
        serverId = serverId,
        title = title,
        description = description,
        mode = repeatMode.value,
        startTimestamp = startDate.toZonedDateTimeAt(secondsOfDay, metadata.timezone).toEpochSecond(),
        endTimestamp = endTimestamp?.toEpochSecond(),
        secondsOfDay = secondsOfDay.toSecondOfDay(),
        metadata = metadata.toJson(),
        priority = priority.value,
        enabled = 1,
        lastCreated = lastCreated,
        createdAt = createdAt,
        updatedAt = updatedAt,
        syncedAt = syncedAt,
        isDeleted = if (deleted) 1 else 0
    )
}

/**
 * Tags and reminders come back empty and boardList null, so callers must load them separately.
 */
fun RepeatingTask.toModel(): RepeatingTask2 {
    val metadata = ReminderMetadata.fromJson(this.metadata)
    return RepeatingTask2(
        taskId = id,
        serverId = serverId,
        title = title,
        description = description,
        tags = emptySet(),
        priority = priorityFromValue(priority),
        reminders = emptySet(),
        boardList = null,
        repeatMode = parseMode(mode),
        secondsOfDay = LocalTime.ofSecondOfDay(secondsOfDay.toLong()),
        metadata = metadata,
        startDate = zonedDateTimeOf(startTimestamp, metadata.timezone).toLocalDate(),
        endTimestamp = endTimestamp?.let { zonedDateTimeOf(it) },
        lastCreated = lastCreated,
        createdAt = createdAt,
        updatedAt = updatedAt,
        syncedAt = syncedAt,
        deleted = isDeleted == 1
    )
}

fun List<RepeatingTask>.toModel(): List<RepeatingTask2> {
    return map { it.toModel() }
}

/**
 * created comes from the caller and updated is now. Reminders are rebuilt for the given date.
 */
fun RepeatingTask2.toTaskEntity(date: LocalDate, metadata: ChecklistMetadata?, list: NoteBoardList?, createdAt: ZonedDateTime): Note2 {
    val now = ZonedDateTime.now()
    return Note2(
        displayId = "",
        title = title,
        description = description,
        created = createdAt,
        updated = now,
        timestamp = BoardItem.create(date, secondsOfDay),
        tags = tags,
        type = NoteType.TASK,
        status = NoteStatus.PENDING,
        priority = priority,
        reminders = buildReminders(date, now),
        taskMetadata = metadata,
        boardList = list,
        source = NoteSource.REPEATING_TASK,
        sourceId = taskId,
        checkPrevious = false
    )
}

/**
 * Keeps the note's date but applies the task's time. Reminders become empty when the note has no
 * timestamp.
 */
fun RepeatingTask2.toUpdateEntity(note: Note2): Note2 {
    val now = ZonedDateTime.now()
    return note.copy(
            title = title,
            description = description,
            updated = now,
            timestamp = note.timestamp?.withBoardList(secondsOfDay),
            tags = tags,
            priority = priority,
            reminders = note.timestamp?.date?.let { buildReminders(it, now) } ?: emptyList()
    )
}

/**
 * Returns the same instance when the task lacks the tag.
 */
fun RepeatingTask2.updateTag(tag: MiniTag): RepeatingTask2 {
    if (tags.any { it.id == tag.id }) {
        return copy(tags = tags.replace(tag))
    }

    return this
}

fun List<RepeatingTask2>.updateTag(tag: MiniTag): List<RepeatingTask2> {
    return map { it.updateTag(tag) }
}
