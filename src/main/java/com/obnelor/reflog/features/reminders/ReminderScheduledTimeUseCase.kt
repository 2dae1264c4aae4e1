/*
 * Inside withIo, computes each reminder's next fire time keyed by reminderId and drops reminders
 * that get no time.
 */
package com.obnelor.reflog.features.reminders

import com.obnelor.reflog.datetime.withIo
import org.threeten.bp.ZonedDateTime

object ReminderScheduledTimeUseCase {
    suspend fun calculateScheduledTime(
        reminders: List<Reminder2>
    ): Map<String, ZonedDateTime> {
        // Now is read once, so every reminder is measured from the same instant.
        val now = ZonedDateTime.now()
        return withIo {
            reminders.mapNotNull { reminder ->
                reminder.calculateScheduledTimeWithInterval(
                    now
                )?.let { reminder.reminderId to it }
            }.toMap()
        }
    }
}
