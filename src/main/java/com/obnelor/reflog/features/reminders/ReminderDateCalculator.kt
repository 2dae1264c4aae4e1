/*
 * Computes the next date and time a repeating reminder fires. calculateScheduledTimeWithInterval
 * first moves the current time onto the reminder's time of day, then passes that date to
 * calculateNextScheduledDate, which dispatches by repeat mode. The weekly, monthly and yearly
 * searches step a candidate forward from the current date: they jump to the next period on the
 * interval grid counted from the start date's period, then pick the first selected day in it. They
 * return null after MAX_ITERATIONS moves, or when the mode's day set is empty.
 */
package com.obnelor.reflog.features.reminders

import com.obnelor.reflog.datetime.daysBetween
import com.obnelor.reflog.datetime.monthsBetween
import com.obnelor.reflog.datetime.secondsOfDay
import com.obnelor.reflog.datetime.startOfMonth
import com.obnelor.reflog.datetime.startOfWeek
import com.obnelor.reflog.datetime.startOfYear
import com.obnelor.reflog.datetime.weeksBetween
import com.obnelor.reflog.datetime.withTimeOfDay
import com.obnelor.reflog.datetime.yearsBetween
import org.threeten.bp.LocalDate
import org.threeten.bp.Month
import org.threeten.bp.MonthDay
import org.threeten.bp.ZonedDateTime

/**
 * Caps the candidate moves in each search loop, so a search that cannot reach a match ends with
 * null.
 */
private const val MAX_ITERATIONS = 14

/**
 * Example: after at 18:00 with a reminder at 09:00 gives 09:00 on the next day, while after at
 * exactly 09:00 stays on the same day.
 */
private fun applyTimeOfDay(reminder: Reminder2, after: ZonedDateTime): ZonedDateTime {
    val reminderSecondOfDay = reminder.secondsOfDay.toSecondOfDay()

    val updatedDate = after.withTimeOfDay(reminder.secondsOfDay)

    return if (after.secondsOfDay() > reminderSecondOfDay) {
        // if after is the same day, and the current time has already passed the reminder seconds of the day,
        // flip the day by one to indicate that the reminder is in future.
        updatedDate.plusDays(1)
    } else {
        updatedDate
    }
}

private fun nextMonthlyDate(
    metadata: ReminderMetadata,
    startDate: LocalDate,
    currentDate: LocalDate
): LocalDate? {
    if (metadata.daysOfMonth.isEmpty()) {
        return null
    }

    // On or before the start date, the start date itself is returned, whatever days are selected.
    if (currentDate <= startDate) {
        return startDate
    }

    val startMonth = startDate.startOfMonth()

    var candidate: LocalDate = currentDate
    var count = MAX_ITERATIONS

    while (count > 0) {
        val candidateMonth = candidate.startOfMonth()
        val diff = candidateMonth.monthsBetween(startMonth)
        // A non-positive interval counts as every month. Example: interval 3 and a diff of 4 give
        // rem 1, so the candidate jumps 2 months to a diff of 6, which is on the grid.
        val rem = if (metadata.interval > 0) diff.toInt() % metadata.interval else 0
        if (rem != 0) {
            val interval = (metadata.interval - rem).toLong()
            candidate = candidateMonth.plusMonths(interval)
            count -= 1
            continue
        }

        val d = candidate.dayOfMonth
        // This is the smallest selected day that is not before the candidate's day. Null means no
        // selected day is left in the month, so the search moves to the next month's first day.
        val next = metadata.daysOfMonth.filter { it >= d }.minOrNull()
        if (next != null) {
            // Day 31 in April gives April 30, and day 30 in a non-leap February gives February 28.
            val nextDayOfMonth = minOf(next, candidate.month.length(candidate.isLeapYear))
            return candidate.withDayOfMonth(nextDayOfMonth)
        } else {
            candidate = candidateMonth.plusMonths(1)
            count -= 1
        }
    }

    return null
}

private fun nextWeeklyDate(
    metadata: ReminderMetadata,
    startDate: LocalDate,
    currentDate: LocalDate
): LocalDate? {
    // Weekly must hold one flag per weekday, Monday at index 0 through Sunday at index 6, with 1
    // marking a selected day.
    if (metadata.weekly.size != 7) {
        return null
    }

    if (currentDate <= startDate) {
        return startDate
    }

    val startWeek = startDate.startOfWeek(metadata.weekStartsAt)

    var candidate: LocalDate = currentDate

    var count = MAX_ITERATIONS

    while (count > 0) {
        // Weeks align on weekStartsAt for the interval grid, while the flag lookup below always
        // indexes from Monday.
        val candidateWeek = candidate.startOfWeek(metadata.weekStartsAt)
        val diff = candidateWeek.weeksBetween(startWeek)
        val rem = if (metadata.interval > 0) diff.toInt() % metadata.interval else 0
        if (rem != 0) {
            val interval = (metadata.interval - rem).toLong()
            candidate = candidateWeek.plusWeeks(interval)
            count -= 1
            continue
        }

        // Each day checked uses an iteration, as each grid jump does.
        count -= 1
        if (metadata.weekly[candidate.dayOfWeek.value - 1] == 1) {
            return candidate
        }
        candidate = candidate.plusDays(1)

    }

    return null
}

private fun nextYearlyDate(
    metadata: ReminderMetadata,
    startDate: LocalDate,
    currentDate: LocalDate
): LocalDate? {
    if (metadata.daysOfYear.isEmpty()) {
        return null
    }

    if (currentDate <= startDate) {
        return startDate
    }

    val startYear = startDate.startOfYear()

    val yearDays = metadata.daysOfYear.map { day ->
        MonthDay.of(day.month, day.day)
    }

    var candidate: LocalDate = currentDate

    var count = MAX_ITERATIONS

    while (count > 0) {
        val candidateYear = candidate.startOfYear()
        val diff = candidateYear.yearsBetween(startYear)
        val rem = if (metadata.interval > 0) diff.toInt() % metadata.interval else 0
        if (rem != 0) {
            val interval = (metadata.interval - rem).toLong()
            candidate = candidateYear.plusYears(interval)
            count -= 1
            continue
        }

        val yearDay = MonthDay.of(candidate.month, candidate.dayOfMonth)
        // MonthDay orders by month and then by day, so this finds the earliest selected day on or
        // after the candidate within its year.
        val nextDayOfYear = yearDays.filter { it >= yearDay }.minOrNull()

        if (nextDayOfYear != null) {
            if (nextDayOfYear.month == Month.FEBRUARY && nextDayOfYear.dayOfMonth == 29 && !candidate.isLeapYear) {
                // February 29th falls back to the 28th in non-leap years
                return candidate.withDayOfMonth(28).withMonth(2)
            } else {
                return LocalDate.of(candidate.year, nextDayOfYear.month, nextDayOfYear.dayOfMonth)
            }
        } else {
            candidate = candidateYear.plusYears(1)
            count -= 1
        }
    }

    return null
}

fun ReminderMetadata.calculateNextScheduledDate(
    repeatMode: RepeatMode,
    startDate: LocalDate,
    currentDate: LocalDate
): LocalDate? {
    return when (repeatMode) {
        RepeatMode.INVALID -> null
        RepeatMode.DAILY -> nextDailyDate(this, startDate, currentDate)
        RepeatMode.WEEKLY -> nextWeeklyDate(this, startDate, currentDate)
        RepeatMode.MONTHLY -> nextMonthlyDate(this, startDate, currentDate)
        RepeatMode.YEARLY -> nextYearlyDate(this, startDate, currentDate)
    }
}

private fun nextDailyDate(
    metadata: ReminderMetadata,
    startDate: LocalDate,
    currentDate: LocalDate
): LocalDate {
    if (currentDate <= startDate) {
        return startDate
    }

    if (metadata.interval <= 0) {
        return currentDate
    }

    val diff = currentDate.daysBetween(startDate)
    // Example: interval 3 and 7 days since the start give rem 1, so the date moves 2 days ahead.
    val rem = diff.toInt() % metadata.interval
    return if (rem == 0) {
        currentDate
    } else {
        val interval = (metadata.interval - rem).toLong()
        currentDate.plusDays(interval)
    }
}

fun Reminder2.calculateScheduledTimeWithInterval(
    currentTime: ZonedDateTime
): ZonedDateTime? {
    // The time of day is applied first, so a reminder whose time has already passed today is
    // searched from tomorrow.
    val current = applyTimeOfDay(this, currentTime)

    val date = metadata.calculateNextScheduledDate(
        repeatMode = repeatMode,
        startDate = startDate,
        currentDate = current.toLocalDate()
    ) ?: return null

    // This replaces only the date and keeps current's time of day and zone.
    return current.with(date)
}
