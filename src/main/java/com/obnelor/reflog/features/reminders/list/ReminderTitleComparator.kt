/*
 * Orders items by Reminder title, casting each; any other item type throws ClassCastException.
 */
package com.obnelor.reflog.features.reminders.list

import com.obnelor.reflog.features.reminders.Reminder

class ReminderTitleComparator<T>: Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((a as Reminder).title, (b as Reminder).title)
}
