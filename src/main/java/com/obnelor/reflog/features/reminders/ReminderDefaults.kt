package com.obnelor.reflog.features.reminders

/**
 * Defaults of the reminder editor.
 */
object ReminderDefaults {
    fun defaultWeekly(): List<Int> = WeeklyRepeat.createDefault()
}
