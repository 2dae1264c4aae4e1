package com.obnelor.reflog.features.timeline

import com.obnelor.reflog.core.db.entity.ReminderUserAction
import com.obnelor.reflog.features.reminders.Reminder2

/**
 * Holds a timeline's reminders plus user actions keyed by string, both empty by default.
 */
data class TimelineReminders(
        val reminders: List<Reminder2> = listOf(),
        val actions: Map<String, ReminderUserAction> = mapOf()
)
