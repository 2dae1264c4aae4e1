/*
 * Gives the same title order as ReminderTitleComparator; buildItems uses it for ended reminders.
 */
package com.obnelor.reflog.features.reminders.list

import com.obnelor.reflog.features.reminders.Reminder

class ReminderTitleSortComparator<T>: Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((a as Reminder).title, (b as Reminder).title)
}
