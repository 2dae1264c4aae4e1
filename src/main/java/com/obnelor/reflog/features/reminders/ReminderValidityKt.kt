package com.obnelor.reflog.features.reminders

import com.obnelor.reflog.datetime.daysBetween
import com.obnelor.reflog.datetime.isLeapYear
import com.obnelor.reflog.datetime.monthsBetween
import com.obnelor.reflog.datetime.startOfWeek
import com.obnelor.reflog.datetime.toZonedDateTime
import com.obnelor.reflog.datetime.weeksBetween
import com.obnelor.reflog.datetime.yearsBetween
import com.obnelor.reflog.features.calendar.yeardays.YearDay
import com.obnelor.reflog.features.task.repeating.RepeatingTask2
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.ZonedDateTime

fun Reminder2.getValidity(now: ZonedDateTime): ReminderValidity {
    if (repeatMode == RepeatMode.INVALID) {
        return ReminderValidity(false, "invalid repeat mode")
    }

    if (!enabled) {
        return ReminderValidity(false, "reminder is disabled")
    }

    if (endTimestamp != null && now > endTimestamp) {
        return ReminderValidity(false, "reminder is expired")
    }


    if (startDate > now.toLocalDate()) {
        return ReminderValidity(false, "reminder has not started")
    }

    if (startDate == now.toLocalDate()) {
        return ReminderValidity(true, "reminder starts today")
    }

    val day = now.toLocalDate()
    return when (repeatMode) {
        RepeatMode.INVALID -> ReminderValidity(false, "invalid repeat mode")
        RepeatMode.DAILY -> getDailyValidity(metadata, startDate, day)
        RepeatMode.WEEKLY -> getWeeklyValidity(metadata, startDate, day)
        RepeatMode.MONTHLY -> getMonthlyValidity(metadata, startDate, day)
        RepeatMode.YEARLY -> getYearlyValidity(metadata, startDate, day)
    }
}

fun RepeatingTask2.getValidity(now: ZonedDateTime): ReminderValidity {
    if (repeatMode == RepeatMode.INVALID) {
        return ReminderValidity(false, "invalid repeat mode")
    }

    if (endTimestamp != null && now > endTimestamp) {
        return ReminderValidity(false, "repeating task is expired")
    }

    val dateToCheck = now.toLocalDate()

    if (startDate > dateToCheck) {
        return ReminderValidity(false, "repeating task has not started")
    }

    if (startDate == dateToCheck) {
        return ReminderValidity(true, "Repeating task starts today")
    }

    return when (repeatMode) {
        RepeatMode.INVALID -> ReminderValidity(false, "invalid repeat mode")
        RepeatMode.DAILY -> getDailyValidity(metadata, startDate, dateToCheck)
        RepeatMode.WEEKLY -> getWeeklyValidity(metadata, startDate, dateToCheck)
        RepeatMode.MONTHLY -> getMonthlyValidity(metadata, startDate, dateToCheck)
        RepeatMode.YEARLY -> getYearlyValidity(metadata, startDate, dateToCheck)
    }
}

private fun getDailyValidity(metadata: ReminderMetadata, startDate: LocalDate, day: LocalDate): ReminderValidity {
    if (metadata.interval <= 0) {
        return ReminderValidity(true)
    }

    val daysSinceStart = daysBetween(day, startDate)
    return when {
        daysSinceStart < 0 -> ReminderValidity(false, "start date is in the future")
        daysSinceStart == 0L -> ReminderValidity(true, "start date is today")

        daysSinceStart % metadata.interval == 0L -> ReminderValidity(true, "start date is today")
        else -> ReminderValidity(false, "day is skipped")
    }

}

fun Reminder2.getValidityForDay(date: LocalDate): ReminderValidity {
    val time = LocalTime.now()
    return getValidity(date.atTime(time).toZonedDateTime())
}

fun RepeatingTask2.getValidityForDay(date: LocalDate): ReminderValidity {
    val time = LocalTime.now()
    return getValidity(date.atTime(time).toZonedDateTime())
}

fun getRepeatingTaskValidityForDay(task: RepeatingTask2, date: LocalDate): ReminderValidity = task.getValidityForDay(date)

private fun getMonthlyValidity(metadata: ReminderMetadata, startDate: LocalDate, dateToCheck: LocalDate): ReminderValidity {
    if (startDate > dateToCheck) {
        return ReminderValidity(false, "Start date is in future")
    }

    if (metadata.interval > 1) {
        val currentStart = dateToCheck.withDayOfMonth(1)
        val initialStart = startDate.withDayOfMonth(1)
        val monthsSinceStart = monthsBetween(currentStart, initialStart)

        if (monthsSinceStart % metadata.interval != 0L) {
            return ReminderValidity(false, "The month is skipped")
        }
    }

    metadata.daysOfMonth.forEach {
        getMonthlyDayValidity(it, dateToCheck).let {
            if (it.valid) {
                return it
            }
        }
    }

    return ReminderValidity(false, "Monthly reminder is not valid today")
}

private fun getWeeklyValidity(metadata: ReminderMetadata, startDate: LocalDate, dateToCheck: LocalDate): ReminderValidity {
    val dayOfWeek = metadata.weekly
    val day = dateToCheck.dayOfWeek.value

    if (dayOfWeek.size != 7) {
        return ReminderValidity(false, "Invalid Weekly metadata")
    }

    if (startDate > dateToCheck) {
        return ReminderValidity(false, "Start Date is in the future")
    }

    if (dayOfWeek[day - 1] == 1) {
        if (metadata.interval <= 1) {
            return ReminderValidity(true)
        }

        val startOfCurrentWeek = dateToCheck.startOfWeek(metadata.weekStartsAt)
        val startOfInitialWeek = startDate.startOfWeek(metadata.weekStartsAt)
        val weeksSinceStart = weeksBetween(startOfCurrentWeek, startOfInitialWeek)

        return when {
            weeksSinceStart < 0 -> ReminderValidity(false, "Start Date is in the future")
            weeksSinceStart == 0L -> ReminderValidity(true)
            weeksSinceStart % metadata.interval == 0L -> ReminderValidity(true)
            else -> ReminderValidity(false, "Week is skipped")
        }

    } else {
        return ReminderValidity(false, "Weekly reminder is not valid today")
    }

}

private fun getYearlyValidity(metadata: ReminderMetadata, startDate: LocalDate, dateToCheck: LocalDate): ReminderValidity {
    if (startDate > dateToCheck) {
        return ReminderValidity(false, "Start date is in future")
    }

    if (startDate == dateToCheck) {
        return ReminderValidity(true, "Start date is today")
    }

    if (metadata.interval > 1) {
        val yearsSinceStart = yearsBetween(dateToCheck, startDate)
        if (yearsSinceStart % metadata.interval != 0L) {
            return ReminderValidity(false, "Year is skipped")
        }
    }

    val yearDate = YearDay(dateToCheck.month.value, dateToCheck.dayOfMonth)
    return if (metadata.daysOfYear.contains(yearDate)) {
        ReminderValidity(true)
    } else {
        if (yearDate.month == 2 && yearDate.day == 28 && !dateToCheck.isLeapYear() && metadata.daysOfYear.contains(YearDay(2, 29))) {
            ReminderValidity(true, "Yearly reminder is not valid today but contains 29 Feb and this is not a leap year.")
        } else {
            ReminderValidity(false, "Yearly reminder is not valid today")
        }
    }
}

private fun getMonthlyDayValidity(day: Int, date: LocalDate): ReminderValidity {
    if (day <= 0 || day > 31) {
        return ReminderValidity(false, "Invalid day for monthly reminder: $day")
    }

    val monthLength = date.month.length(date.year.isLeapYear())
    return when {
        day == date.dayOfMonth -> ReminderValidity(true)
        date.dayOfMonth == monthLength && day > monthLength -> {
            ReminderValidity(true, "Monthly reminder is not valid today but the month is ending.")
        }
        else -> ReminderValidity(false, "Monthly reminder is not valid today")
    }
}
