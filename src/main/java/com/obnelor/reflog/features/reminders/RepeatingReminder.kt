/*
 * Carries the alarm inputs for one reminder: request code, id, extra key, timing, interval, snooze
 * flag and optional end.
 */
package com.obnelor.reflog.features.reminders

import org.threeten.bp.ZonedDateTime

data class RepeatingReminder(
    override val broadcastId: Int,
    val reminderId: String,
    val reminderKey: String,
    val secondsOfDay: Int,
    val time: ZonedDateTime,
    val interval: ReminderInterval,
    val isSnooze: Boolean,
    val endTimestamp: ZonedDateTime?
): Identifiable
