package com.obnelor.reflog.notifications

/**
 * What a snooze needs: the reminder to fire again (reminderId and the alarm extra key) and the
 * item it is about (entityType "repeating_reminder" or "note").
 */
data class ReminderItem(
    val reminderId: String,
    val reminderKey: String,
    val entityId: String,
    val entityType: String
)
