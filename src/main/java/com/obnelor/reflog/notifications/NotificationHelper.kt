package com.obnelor.reflog.notifications

import android.content.Context
import com.obnelor.reflog.core.db.repository.DbReminderRepository
import com.obnelor.reflog.datetime.logInfo
import com.obnelor.reflog.features.reminders.ReminderAlarmScheduler
import com.obnelor.reflog.features.reminders.getValidity
import com.obnelor.reflog.sound.SoundPoolManager
import org.threeten.bp.ZonedDateTime

/**
 * Posts the notification of a reminder whose alarm fired.
 */
object NotificationHelper {

    /**
     * The daily alarm of a reminder fires every day; the notification is posted only on the days
     * the reminder is due (a snoozed alarm always posts). A reminder that is gone, disabled,
     * deleted or past its end loses its alarm. replace = false leaves a notification already on
     * screen as it is.
     */
    suspend fun showReminder(context: Context, reminderId: String, snooze: Boolean, cta: Boolean, replace: Boolean) {
        val reminder = DbReminderRepository.create().loadReminder(reminderId)
        val now = ZonedDateTime.now()

        if (reminder == null || reminder.isDeleted || !reminder.enabled ||
            (reminder.endTimestamp != null && now > reminder.endTimestamp)) {
            logInfo { "Reminder $reminderId is no longer active." }
            ReminderAlarmScheduler.cancelAlarmById(context, reminderId.hashCode(), reminderId)
            return
        }

        if (!snooze && !reminder.getValidity(now).valid) {
            logInfo { "Reminder $reminderId is not due today." }
            return
        }

        val store = NotificationRepository.getInstance()
        if (!replace && store.getIds("reminders").contains(reminderId)) {
            return
        }

        val notification = TaskReminderNotifier.buildUserReminder(context, reminder, cta).build()
        NotificationActionHandler.showNotification(context, notification)

        if (cta) {
            SoundPoolManager.getSoundManager().playReminderChannel("reminders")
        }
    }

    /**
     * Task reminder: the task's notification replaces the earlier ones of the same task.
     */
    suspend fun showSingleReminder(context: Context, singleReminderId: String) {
        val result = TaskReminderNotifier.getTaskReminder(context, singleReminderId, false)
        if (result == null) {
            logInfo { "No task for reminder $singleReminderId." }
            return
        }

        result.notificationsToDismiss.forEach {
            NotificationActionHandler.cancelNotification(context, it)
        }
        NotificationActionHandler.showNotification(context, result.notification)
        SoundPoolManager.getSoundManager().playReminderChannel("task_reminders")
    }
}

/**
 * The reminder notifications under their other name.
 */
object NotificationsHelper {
    suspend fun refreshReminder(context: Context, reminderId: String, snooze: Boolean, cta: Boolean, replace: Boolean) {
        NotificationHelper.showReminder(context, reminderId, snooze, cta, replace)
    }
}
