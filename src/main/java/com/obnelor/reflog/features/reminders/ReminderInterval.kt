package com.obnelor.reflog.features.reminders

/**
 * Alarm interval: ONCE sets one exact alarm, DAY an inexact daily repeating alarm.
 */
enum class ReminderInterval(val millis: Long) {
    ONCE(0L),
    DAY(24L * 60 * 60 * 1000)
}
