package com.obnelor.reflog.features.reminders

import app.ui.util.resourceText
import com.obnelor.reflog.core.db.entity.MiniTag
import com.obnelor.reflog.core.db.entity.Reminder
import com.obnelor.reflog.core.db.entity.SingleReminder
import com.obnelor.reflog.core.db.entity.replace
import com.obnelor.reflog.datetime.secondsOfDay
import com.obnelor.reflog.datetime.toZonedDateTimeAt
import com.obnelor.reflog.datetime.zonedDateTimeOf
import com.obnelor.reflog.features.reminders.relative.RelativeReminder
import com.obnelor.reflog.features.reminders.relative.resolveRelativeTime
import com.xiayihui.tools.R
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.ZonedDateTime

fun createReminder(
    secondsOfDay: Int,
    repeatMode: RepeatMode = RepeatMode.DAILY,
    startTime: LocalDate = LocalDate.now()
): Reminder2 {

    val time = LocalTime.ofSecondOfDay(secondsOfDay.toLong())
    val metadata = ReminderMetadata.createDefault()
    val tags = emptySet<MiniTag>()

    return Reminder2(
        reminderId = "",
        serverId = null,
        title = "",
        description = "",
        repeatMode = repeatMode,
        secondsOfDay = time,
        metadata = metadata,
        tags = tags,
        enabled = false,
        startDate = startTime,
        endTimestamp = null,
        createdAt = ZonedDateTime.now(),
        updatedAt = ZonedDateTime.now(),
        isDeleted = false,
        showInTimeline = true,
        createNoteWhenDone = true,
        skipSync = false,
        syncedAt = null
    )
}

/**
 * Any other string, including a different case such as "Daily", becomes INVALID instead of
 * throwing. validateForSave rejects INVALID.
 */
fun parseMode(mode: String): RepeatMode {
    return when(mode) {
        "daily" -> RepeatMode.DAILY
        "weekly" -> RepeatMode.WEEKLY
        "monthly" -> RepeatMode.MONTHLY
        "yearly" -> RepeatMode.YEARLY
        else -> RepeatMode.INVALID
    }
}

// A weekly reminder on all seven days, or a monthly one on every day, is treated as daily.
fun ReminderMetadata.autoFixMode(mode: RepeatMode): RepeatMode {
    // Entries equal to 1 mark chosen weekdays, so seven of them means every day is chosen.
    if (mode == RepeatMode.WEEKLY && this.weekly.count { it == 1 } == 7) {
        return RepeatMode.DAILY
    }

    // Only the count is checked, and 31 entries are taken as every day of the month.
    if (mode == RepeatMode.MONTHLY && this.daysOfMonth.size == 31) {
        return RepeatMode.DAILY
    }

    return mode
}

fun Reminder2.removeTag(tagId: String): Reminder2 {
    return this.copy(tags = tags.filter { it.id != tagId }.toSet())
}

/**
 * Only 1 maps back to TASK, and any other stored value reads as INVALID.
 */
fun toParentType(type: Int): ParentType {
    return when(type) {
        1 -> ParentType.TASK
        else -> ParentType.INVALID
    }
}

fun Reminder2.updateTag(tag: MiniTag): Reminder2 {
    // A reminder without this tag comes back as the same instance, so the list version only
    // changes reminders that already carry it.
    if (tags.find { it.id == tag.id } == null) {
        return this
    }

    return this.copy(tags = tags.replace(tag))
}

fun List<Reminder2>.updateTag(tag: MiniTag): List<Reminder2> {
    return this.map { it.updateTag(tag) }
}








fun SingleReminder2.toEntity(): SingleReminder {
    return SingleReminder(
        id = id,
        timestamp = timestamp.toEpochSecond(),
        type = parentType.value,
        relativeTime = relativeTime,
        createdAt = createdAt
    )
}

fun List<SingleReminder2>.toEntity(): List<SingleReminder> {
    return this.map { it.toEntity() }
}

/**
 * Flags are stored as 1 or 0. toModel reads only 1 as true, so any other number loads as false.
 * startDate and secondsOfDay are combined in metadata.timezone.
 */
fun Reminder2.toEntity(): Reminder {
    return Reminder(
        id = reminderId,
        serverId = serverId,
        title = title,
        description = description,
        mode = repeatMode.value,
        startTimestamp = toZonedDateTimeAt(
            startDate,
            secondsOfDay,
            metadata.timezone
        ).toEpochSecond(),
        endTimestamp = endTimestamp?.toEpochSecond(),
        secondsOfDay = secondsOfDay.toSecondOfDay(),
        metadata = metadata.toJson(),
        enabled = if (enabled) 1 else 0,
        createdAt = createdAt.toEpochSecond(),
        updatedAt = updatedAt.toEpochSecond(),
        createNoteWhenDone = if (createNoteWhenDone) 1 else 0,
        isDeleted = if (isDeleted) 1 else 0,
        showInTimeline = if (showInTimeline) 1 else 0,
        skipSync = if (skipSync) 1 else 0,
        syncedAt = syncedAt)
}

/**
 * The interval is always DAY, whatever repeatMode holds. The type string tells these apart from
 * single reminders.
 */
fun Reminder2.toRepeatingReminder(): RepeatingReminder {
    val type = ReminderInterval.DAY

    return RepeatingReminder(
        broadcastId = reminderId.hashCode(),
        reminderId = reminderId,
        reminderKey = "reminder_id",
        secondsOfDay = secondsOfDay.toSecondOfDay(),
        time = toZonedDateTimeAt(
            startDate,
            secondsOfDay,
            metadata.timezone
        ),
        interval = type,
        isSnooze = false,
        endTimestamp = endTimestamp
    )
}

fun SingleReminder2.toRepeatingReminder(): RepeatingReminder {
    return RepeatingReminder(
        broadcastId = broadcastId,
        reminderId = key,
        reminderKey = "single_reminder_id",
        secondsOfDay = timestamp.secondsOfDay(),
        interval = ReminderInterval.ONCE,
        time = timestamp,
        isSnooze = false,
        endTimestamp = null
    )
}









/**
 * Tags always come back empty here. startDate is read in metadata.timezone, the same zone toEntity
 * used, so the stored date comes back unchanged.
 */
fun Reminder.toModel(): Reminder2 {
    val metadata = ReminderMetadata.fromJson(this.metadata)
    val time = LocalTime.ofSecondOfDay(secondsOfDay.toLong())
    val tags = emptySet<MiniTag>()

    return Reminder2(
        reminderId = id,
        serverId = serverId,
        title = title,
        description = description,
        repeatMode = parseMode(mode),
        secondsOfDay = time,
        metadata = metadata,
        tags = tags,
        enabled = enabled == 1,
        startDate = zonedDateTimeOf(startTimestamp, metadata.timezone).toLocalDate(),
        endTimestamp = endTimestamp?.let { zonedDateTimeOf(it) },
        createdAt = zonedDateTimeOf(createdAt),
        updatedAt = zonedDateTimeOf(updatedAt),
        createNoteWhenDone = createNoteWhenDone == 1,
        isDeleted = isDeleted == 1,
        showInTimeline = showInTimeline == 1,
        skipSync = skipSync == 1,
        syncedAt = syncedAt
    )
}

/**
 * The arguments are positional, so their order must match the constructor: id, timestamp,
 * relativeTime, parentType, createdAt.
 */
fun SingleReminder.toModel(): SingleReminder2 {
    return SingleReminder2(
        id, zonedDateTimeOf(timestamp), relativeTime, toParentType(type), createdAt
    )
}

fun List<SingleReminder>.toModel(): List<SingleReminder2> {
    return this.map { it.toModel() }
}





/**
 * Only reminders whose relativeTime parses are moved. When parse gives null, the reminder is
 * returned unchanged.
 */
fun SingleReminder2.updateTime(baseTime: ZonedDateTime): SingleReminder2 {
    val relTime = RelativeReminder.parse(relativeTime)

    if (relTime != null) {
        return this.copy(timestamp = resolveRelativeTime(relTime, baseTime))
    }

    return this
}

/**
 * Relative reminders are resolved again from baseTime and ignore the difference. All others get
 * their new timestamp from the old one and absDifferenceInSeconds.
 */
fun SingleReminder2.updateTime(baseTime: ZonedDateTime, absDifferenceInSeconds: Long): SingleReminder2 {
    val relTime = RelativeReminder.parse(relativeTime)

    if (relTime != null) {
        return this.updateTime(baseTime)
    }

    return this.copy(timestamp = timestamp.plusSeconds(absDifferenceInSeconds))
}

fun List<SingleReminder2>.updateTime(baseTime: ZonedDateTime): List<SingleReminder2> {
    return this.map { it.updateTime(baseTime) }
}

fun List<SingleReminder2>.updateTime(baseTime: ZonedDateTime, absDifferenceInSeconds: Long): List<SingleReminder2> {
    return this.map { it.updateTime(baseTime, absDifferenceInSeconds) }
}

fun ReminderMetadata.validateForSave(mode: RepeatMode, weekdays: List<Int>): ReminderMetadataValidationError? {
    return when(mode) {
        RepeatMode.DAILY -> null
        RepeatMode.WEEKLY -> {
            // The check uses the weekdays argument, not this.weekly. It needs exactly seven
            // entries with at least one 1, so [0,0,1,0,0,0,0] passes and seven zeros fail.
            if (weekdays.size != 7 || !weekdays.contains(1)) {
                ReminderMetadataValidationError("weekdays", resourceText(R.string.reminder_save_error_no_weekdays))
            } else {
                null
            }
        }
        RepeatMode.MONTHLY -> {
            if (daysOfMonth.isEmpty() || daysOfMonth.any { it !in 1..31 }) {
                ReminderMetadataValidationError("month_day", resourceText(R.string.reminder_save_error_invalid_day_of_month))
            } else {
                null
            }
        }
        RepeatMode.YEARLY -> {
            // Only emptiness is checked, and the values of daysOfYear are not checked.
            if (daysOfYear.isEmpty()) {
                ReminderMetadataValidationError("year_day", resourceText(R.string.reminder_save_error_invalid_day_of_year))
            } else {
                null
            }
        }
        RepeatMode.INVALID -> ReminderMetadataValidationError("invalid_mode", resourceText(R.string.reminder_save_error_invalid_mode)) }
}

// The names the repositories and the note code call these mappings by.

fun Reminder2.toReminderEntity(): Reminder = toEntity()

fun Reminder.toReminderModel(): Reminder2 = toModel()

fun Reminder2.toRepeatingEntity(): RepeatingReminder = toRepeatingReminder()

fun SingleReminder2.toSingleReminderEntity(): SingleReminder = toEntity()

fun SingleReminder.toSingleReminderModel(): SingleReminder2 = toModel()

fun List<SingleReminder>.toSingleReminderModels(): List<SingleReminder2> = toModel()

fun SingleReminder2.toSingleRepeatingEntity(): RepeatingReminder = toRepeatingReminder()

fun applyRelativeTime(reminder: SingleReminder2, baseTime: ZonedDateTime): SingleReminder2 = reminder.updateTime(baseTime)

fun applyRelativeTimes(reminders: List<SingleReminder2>, baseTime: ZonedDateTime): List<SingleReminder2> = reminders.updateTime(baseTime)

fun shiftTimestamp(reminder: SingleReminder2, baseTime: ZonedDateTime, absDifferenceInSeconds: Long): SingleReminder2 =
    reminder.updateTime(baseTime, absDifferenceInSeconds)

fun List<SingleReminder2>.shiftTimestamps(baseTime: ZonedDateTime, absDifferenceInSeconds: Long): List<SingleReminder2> =
    updateTime(baseTime, absDifferenceInSeconds)
