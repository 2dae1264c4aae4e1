/*
 * Returns new reminder lists matched by reminderId, leaving the receiver list unchanged.
 */
package com.obnelor.reflog.features.reminders.list

import com.obnelor.reflog.features.reminders.Reminder2

internal fun List<Reminder2>.addOrUpdateReminder(reminder: Reminder2): List<Reminder2> {
    val index = this.indexOfFirst { it.reminderId == reminder.reminderId }
    // No match appends at the end; otherwise only the first reminder with that id is replaced in a
    // copy.
    if (index == -1) {
        return this + reminder
    }

    return this.toMutableList()
            .apply {
                set(index, reminder)
            }
}

internal fun List<Reminder2>.removeReminder(id: String): List<Reminder2> {
    return filter { return@filter it.reminderId != id }
}
