/*
 * Turns a date range into a flat list of week rows, adding month header items where one month ends
 * and the next begins. Each loop step handles the whole week containing dt, then jumps to the day
 * after that week.
 */
package com.obnelor.reflog.features.calendar

import com.obnelor.reflog.datetime.wholeWeek
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate

fun buildItems(start: LocalDate, end: LocalDate, weekStartsAt: DayOfWeek): List<CalendarItem> {
    // Equal dates are rejected too, so the range must span at least two days.
    if (start >= end) {
        throw IllegalArgumentException("end: $end can not be earlier than start: $start")
    }

    val items = mutableListOf<CalendarItem>()

    var dt = start
    while (dt <= end) {
        val week = dt.wholeWeek(weekStartsAt)
        val month = week.first().monthValue

        var validDates = 0
        week.forEach {
            if (it.monthValue == month) {
                items.add(CalendarDateItem(it))
                validDates++
            } else {
                items.add(OutOfMonthDateItem(it))
            }
        }

        val nextWeek = week.last().plusDays(1)
        // A week that spans two months is emitted twice. For example, a week whose first three
        // days end a month gives 3 dates and 4 blanks, then a header for the new month, then 3
        // blanks and 4 dates.
        if (validDates < week.size) {
            items.add(MonthItem(week.last()))
            items.addAll(week.subList(0, validDates).map { OutOfMonthDateItem(it) })
            items.addAll(week.subList(validDates, week.size).map { CalendarDateItem(it) })

        } else if (validDates == week.size) {
            // if the next week starts in another month, mark its first day with the month name.

            if (nextWeek.monthValue != month) {
                items.add(MonthItem(nextWeek))
            }
        }

        // The loop ends once a whole week has passed end, so the last row may reach beyond end.
        dt = nextWeek
    }
    return items
}
