/*
 * Holds what one reminder row needs: an enabled flag, the reminder, the base time and the reminder
 * type.
 */
package com.obnelor.reflog.features.note.reminders

import org.threeten.bp.ZonedDateTime

data class SingleReminderState(val enabled: Boolean, val reminder: SingleRelativeReminder?, val baseTime: ZonedDateTime, val option: ReminderType)
