/*
 * Flips a reminder's enabled flag and stamps updatedAt, saves it, logs analytics, re-registers its
 * alarm and posts a "reminder_toggled" result before returning the updated copy.
 */
package com.obnelor.reflog.features.reminders

import com.obnelor.reflog.analytics.AnalyticsEvent2
import com.obnelor.reflog.analytics.EventLogger
import com.obnelor.reflog.base.AnalyticsParams
import com.obnelor.reflog.base.ResultBus
import com.obnelor.reflog.core.db.repository.ReminderRepository
import org.threeten.bp.ZonedDateTime

class ReminderToggleUseCase(
    private val repository: ReminderRepository,
    private val reminderAlarmManager: ReminderActions,
    private val eventLogger: EventLogger
) {
    suspend fun toggleReminder(reminder: Reminder): Reminder {
        val now = ZonedDateTime.now()
        val updated = reminder.copy(
            enabled = !reminder.enabled,
            updatedAt = now
        )

        repository.createOrUpdateReminder(updated, emptySet(), emptySet())

        eventLogger.logEvent(AnalyticsEvent2.reminderToggled(updated.enabled, updated.skipSync))

        // Rescheduled from the updated copy, so a reminder that was just disabled reaches
        // scheduleReminder with enabled set to false.
        rescheduleReminder(updated)
        ResultBus.getShared().post("reminder_toggled", AnalyticsParams.fromReminder(updated))
        ResultBus.clearQueues()

        return updated
    }

    /**
     * scheduleReminder runs for every reminder, disabled or deleted ones included, while the
     * eligibility check on the repeating entity runs only for enabled, non-deleted ones.
     */
    fun rescheduleReminder(reminder: Reminder) {
        reminderAlarmManager.scheduleReminder(reminder)
        if (reminder.enabled && !reminder.isDeleted) {
            reminderAlarmManager.isReminderEligible(reminder.toRepeatingEntity())
        }
    }
}
