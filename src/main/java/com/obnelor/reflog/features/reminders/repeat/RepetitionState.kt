/*
 * An immutable snapshot of the repeat settings that the reducer copies field by field. startTime
 * is always set, while endTime may be null.
 */
package com.obnelor.reflog.features.reminders.repeat

import com.obnelor.reflog.features.reminders.RepeatMode
import com.obnelor.reflog.features.reminders.ReminderMetadata
import org.threeten.bp.LocalDate
import org.threeten.bp.ZonedDateTime

data class RepetitionState(
        val mode: RepeatMode,
        val metadata: ReminderMetadata,
        val startTime: LocalDate,
        val endTime: ZonedDateTime?)
