/*
 * Cancels reminder alarms by id, with two request codes per reminder: the hash of its id and the
 * hash of its id followed by "-snooze". cancelReminders runs each reminder of a note through that
 * path, then cancels the notification keyed by the note id's hash and "task_reminders".
 */
package com.obnelor.reflog.features.reminders.helpers

import com.obnelor.reflog.ReflogApp
import com.obnelor.reflog.core.db.repository.DbReminderRepository
import com.obnelor.reflog.features.reminders.ReminderAlarmScheduler
import com.obnelor.reflog.notifications.CancelNotificationItem
import com.obnelor.reflog.notifications.NotificationActionHandler

/**
 * Takes down what a task reminder left scheduled: its alarm, its snoozed alarm, and the task's
 * reminder notification.
 */
object ReminderCancelHelper {

    fun cancelReminder(reminderId: String) {
        val context = ReflogApp.getInstance()
        // For example, id "r1" uses "r1".hashCode() for the alarm and "r1-snooze".hashCode() for
        // the snoozed one.
        ReminderAlarmScheduler.cancelAlarmById(context, reminderId.hashCode(), reminderId)
        ReminderAlarmScheduler.cancelAlarmById(context, "$reminderId-snooze".hashCode(), reminderId)
    }

    fun cancel(reminderId: String) {
        // Same as cancelReminder.
        cancelReminder(reminderId)
    }

    fun cancelReminders(noteId: String) {
        DbReminderRepository.create().getRemindersOfNote(noteId).forEach {
            cancelReminder(it.id)
        }
        // A note without reminders still has its notification cancelled.
        NotificationActionHandler.cancelNotification(
            ReflogApp.getInstance(),
            CancelNotificationItem(noteId.hashCode(), "task_reminders", null)
        )
    }
}
