/*
 * Runs on app start to re-register alarms for repeating and note reminders loaded from the
 * database, then creates a default weekly reminder while a preference flag says none was added.
 * Each reminder first goes through scheduleReminder; enabled, non-deleted repeating reminders and
 * every note reminder then pass through isReminderEligible, and eligible ones are counted. The
 * default reminder's text, time and weekdays depend on enrolment in the
 * "daily_reminder_morning_night" experiment.
 */
package com.obnelor.reflog.features.reminders

import android.content.Context
import com.obnelor.reflog.ReflogApp
import com.obnelor.reflog.analytics.Analytics2
import com.obnelor.reflog.experiment.ExperimentManager
import com.obnelor.reflog.core.db.repository.DbReminderRepository
import com.obnelor.reflog.datetime.currentZone
import com.obnelor.reflog.datetime.logDebug
import com.obnelor.reflog.settings.PreferencesStore
import com.obnelor.reflog.settings.SharedPreferencesSettings
import com.xiayihui.tools.R
import org.threeten.bp.LocalTime
import org.threeten.bp.ZonedDateTime

object ReminderUtils {

    suspend fun setupAlarmsOnAppStart(context: Context) {
        val alarmManager = ContextReminderActions(context)

        val repository = DbReminderRepository.create()
        // One timestamp is used both to query reminders and to stamp the default reminder's dates.
        val now = ZonedDateTime.now()

        // Stops counting scheduled alarms once more than 450 were added.
        var alarmsAdded = 0

        repository.getRepeatingReminders(now, false)
                .forEach {
                    alarmManager.scheduleReminder(it)
                    if (it.enabled && !it.isDeleted) {
                        // Because && short-circuits, once the count reaches 451 isReminderEligible
                        // is no longer called at all for later reminders.
                        if (alarmsAdded <= 450 && alarmManager.isReminderEligible(it.toRepeatingEntity())) {
                            alarmsAdded++
                        }
                    }
                }

        repository.getNoteReminders(now)
                .forEach {
                    logDebug { "Add note reminder: $it" }
                    alarmManager.scheduleReminder(it)
                    // Note reminders skip the enabled and deleted checks and are converted with
                    // toSingleRepeatingEntity instead.
                    if (alarmsAdded <= 450 && alarmManager.isReminderEligible(it.toSingleRepeatingEntity())) {
                        alarmsAdded++
                    }
                }

        logDebug { "Total reminders added: $alarmsAdded" }

        val preferencesStore: PreferencesStore = SharedPreferencesSettings(context)

        if (!preferencesStore.isDefaultReminderAdded()) {
            val isienrolledinBackgroundVersion = ExperimentManager.getInstanceLazy().isEnrolled("daily_reminder_morning_night")
            // Logs "night" when enrolled and "morning" otherwise, before the reminder is built.
            Analytics2.logEvent("daily_reminder", if (isienrolledinBackgroundVersion) "night" else "morning")

            val zone = ReflogApp.instance().currentZone()

            // One flag per day of the week.
            val defaultReminder = Reminder(
                    reminderId = "",
                    title = context.getString(R.string.daily_reminder_default_title),
                    description = context.getString(R.string.daily_reminder_default_content),
                    repeatMode = RepeatType.WEEKLY,
                    secondsOfDay = LocalTime.of(9, 0),
                    metadata = ReminderMetadata.createDefault().copy(timezone = zone, weekly = listOf(1, 1, 1, 1, 1, 0, 0)),
                    tags = emptySet(),
                    enabled = true,
                    startDate = now.toLocalDate(),
                    endTimestamp = null,
                    createdAt = now,
                    updatedAt = now,
                    createNoteWhenDone = true,
                    isDeleted = false,
                    showInTimeline = true,
                    skipSync = false
            )

            // Enrolled users get the 21:00 variant with flags 1-4 and 7 set, instead of the 09:00
            // default with flags 1-5 set.
            val dailyReminder = if (isienrolledinBackgroundVersion) {
                defaultReminder.copy(
                        title = context.getString(R.string.daily_reminder_default_night_title),
                        description = context.getString(R.string.daily_reminder_default_night_content),
                        secondsOfDay = LocalTime.of(21, 0),
                        metadata = ReminderMetadata.createDefault().copy(timezone = zone, weekly = listOf(1, 1, 1, 1, 0, 0, 1))
                )
            } else {
                defaultReminder
            }
            repository.createOrUpdateReminder(dailyReminder, emptySet(), emptySet())
            // Set only after the save, so if createOrUpdateReminder throws, the flag stays unset
            // and the default is attempted again on the next start.
            preferencesStore.setDefaultReminderAdded(true)
        }
    }
}
