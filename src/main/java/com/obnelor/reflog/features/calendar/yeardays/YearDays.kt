/*
 * Orders year days by calendar position and joins them into one comma-separated phrase of short
 * month-day labels.
 */
package com.obnelor.reflog.features.calendar.yeardays

import com.obnelor.reflog.datetime.DateFormatter
import org.threeten.bp.MonthDay

fun Collection<YearDay>.sortedAsc(): List<YearDay> {
    // The key only grows because day never exceeds 31: Jan 31 gives 62 and Feb 1 gives 63.
    return sortedBy {
        (it.month * 31) + (it.day)
    }
}

fun YearDay.toPhrase(formatter: DateFormatter): String {
    return formatter.formatShortMonthDate(MonthDay.of(month, day))
}

fun Collection<YearDay>.toPhrases(formatter: DateFormatter): String {
    return sortedAsc().joinToString(separator = ", ") {
        it.toPhrase(formatter)
    }
}
