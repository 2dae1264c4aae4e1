/*
 * Immutable screen state holding reminders and a string-keyed map of scheduled times; by default
 * it is uninitialized and empty.
 */
package com.obnelor.reflog.features.reminders.list

import com.obnelor.reflog.features.reminders.Reminder
import org.threeten.bp.ZonedDateTime

data class ReminderListState(
        val initialized: Boolean = false,
        val items: List<Reminder> = emptyList(),
        val scheduledTime: Map<String, ZonedDateTime> = emptyMap()
)
