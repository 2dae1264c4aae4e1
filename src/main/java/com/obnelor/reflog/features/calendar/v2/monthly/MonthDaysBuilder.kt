/*
 * Builds the flat list of grid cells for a month. The list runs day by day from the week start
 * that contains the 1st through the week end that contains the last day. Days from neighbouring
 * months become OutOfMonthDateItem and the month's own days become CalendarDateItem.
 */
package com.obnelor.reflog.features.calendar.v2.monthly

import com.obnelor.reflog.datetime.endOfWeek
import com.obnelor.reflog.datetime.startOfWeek
import com.obnelor.reflog.features.calendar.CalendarDateItem
import com.obnelor.reflog.features.calendar.CalendarItem
import com.obnelor.reflog.features.calendar.OutOfMonthDateItem
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate
import org.threeten.bp.YearMonth

object MonthDaysBuilder {
    fun buildMonthDays(month: YearMonth, weekStartAt: DayOfWeek): List<CalendarItem> {
        return collectMonthDays(month, weekStartAt)
    }

    private fun collectMonthDays(month: YearMonth, weekStartAt: DayOfWeek): List<CalendarItem> {
        val items = mutableListOf<CalendarItem>()
        val start = LocalDate.of(month.year, month.month, 1).startOfWeek(weekStartAt)
        // The last day is found as the 1st plus one month minus one day. For February 2024 that is
        // the 29th, since 2024 is a leap year.
        val end = LocalDate.of(month.year, month.month, 1).plusMonths(1).minusDays(1).endOfWeek(weekStartAt)
        var current = start
        // The end date is inclusive, so the final day of the closing week is included.
        while (current <= end) {
            // Only the month field is compared. This separates padding days of the adjacent months
            // from the target month's days.
            if (current.month != month.month) {
                items.add(OutOfMonthDateItem(current))
            } else {
                items.add(CalendarDateItem(current))
            }
            current = current.plusDays(1)
        }

        return items
    }
}
