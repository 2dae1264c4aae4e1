package com.obnelor.reflog.features.calendar

import org.threeten.bp.LocalDate
import org.threeten.bp.format.TextStyle
import java.util.Locale

/**
 * One cell of a calendar grid. label is what the cell shows.
 */
sealed class CalendarItem(val date: LocalDate) {
    abstract val label: String

    override fun equals(other: Any?): Boolean = other != null && other.javaClass == javaClass && (other as CalendarItem).date == date

    override fun hashCode(): Int = 31 * javaClass.hashCode() + date.hashCode()
}

/**
 * A day of the month shown: its day number, selectable.
 */
class CalendarDateItem(date: LocalDate) : CalendarItem(date) {
    override val label: String
        get() = date.dayOfMonth.toString()
}

/**
 * A day of a neighbouring month that only fills the week: shown blank.
 */
class OutOfMonthDateItem(date: LocalDate) : CalendarItem(date) {
    override val label: String
        get() = ""
}

/**
 * The month name placed before the first week of a month.
 */
class MonthItem(date: LocalDate) : CalendarItem(date) {
    override val label: String
        get() = date.month.getDisplayName(TextStyle.FULL, Locale.getDefault())
}
