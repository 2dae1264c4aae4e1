/*
 * Describes a stats period as a preset plus start and end dates, both counted inclusively. create
 * derives the dates from today for each preset. Day presets end yesterday, week presets span whole
 * weeks from the configured first weekday, and month presets span whole calendar months ending
 * with last month. getLabel shows the actual dates only for CUSTOM and otherwise shows the
 * preset's title.
 */
package com.obnelor.reflog.features.stats.details

import android.content.Context
import com.obnelor.reflog.datetime.DateFormatter
import com.obnelor.reflog.datetime.endOfMonth
import com.obnelor.reflog.datetime.startOfMonth
import com.obnelor.reflog.datetime.startOfWeek
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate

data class DateRange(
    val mode: RangePreset,
    val startDate: LocalDate,
    val endDate: LocalDate
) {

    companion object {
        fun create(mode: RangePreset, weekStartsAt: DayOfWeek): DateRange {
            val today = LocalDate.now()

            return when (mode) {
                // The start is today minus 7 and the end is today minus 1, which gives seven days
                // that leave out today. The 15- and 30-day cases shift the start the same way.
                RangePreset.LAST_7DAYS -> {
                    DateRange(
                        mode,
                        startDate = today.minusDays(7),
                        endDate = today.minusDays(1)
                    )
                }

                RangePreset.LAST_15DAYS -> {
                    DateRange(
                        mode,
                        startDate = today.minusDays(15),
                        endDate = today.minusDays(1)
                    )
                }

                RangePreset.LAST_30DAYS -> {
                    DateRange(
                        mode,
                        startDate = today.minusDays(30),
                        endDate = today.minusDays(1)
                    )
                }

                // The week is anchored one week back from today. Adding 6 to its start gives seven
                // inclusive days. The 2- and 4-week cases add 13 and 27, giving 14 and 28 days.
                RangePreset.LAST_WEEK -> {
                    val lastWeek = today.minusWeeks(1)
                    val start = lastWeek.startOfWeek(weekStartsAt)
                    DateRange(
                        mode,
                        startDate = start,
                        endDate = start.plusDays(6)
                    )
                }

                RangePreset.LAST_2WEEKS -> {
                    val lastWeek = today.minusWeeks(2)
                    val start = lastWeek.startOfWeek(weekStartsAt)
                    DateRange(
                        mode,
                        startDate = start,
                        endDate = start.plusDays(13)
                    )
                }

                RangePreset.LAST_4WEEKS -> {
                    val lastWeek = today.minusWeeks(4)
                    val start = lastWeek.startOfWeek(weekStartsAt)
                    DateRange(
                        mode,
                        startDate = start,
                        endDate = start.plusDays(27)
                    )
                }

                RangePreset.LAST_MONTH -> {
                    // startOfMonth is taken first, so endOfMonth yields the whole previous month
                    // whatever today's day number is.
                    val lastMonth = today.minusMonths(1).startOfMonth()
                    DateRange(
                        mode,
                        startDate = lastMonth,
                        endDate = lastMonth.endOfMonth()
                    )
                }

                RangePreset.LAST_3MONTHS -> {
                    // The range starts on the first day three months back and ends two months
                    // later at month end. That makes three whole months finishing with last month.
                    // The six-month case does the same with 6 and 5.
                    val lastQuarter = today.minusMonths(3).startOfMonth()
                    DateRange(
                        mode,
                        startDate = lastQuarter,
                        endDate = lastQuarter.plusMonths(2).endOfMonth()
                    )
                }

                RangePreset.LAST_6MONTHS -> {
                    val lastSemester = today.minusMonths(6).startOfMonth()
                    DateRange(
                        mode,
                        startDate = lastSemester,
                        endDate = lastSemester.plusMonths(5).endOfMonth()
                    )
                }

                RangePreset.CUSTOM -> {
                    // CUSTOM begins as a one-day range on today.
                    DateRange(
                        mode,
                        startDate = today,
                        endDate = today
                    )
                }
            }
        }
    }

    /**
     * Only CUSTOM shows its dates, as two short month-date strings joined by a dash. The other
     * presets show their fixed title whatever their dates are.
     */
    fun getLabel(context: Context): String {
        if (mode == RangePreset.CUSTOM) {
            val formatter = DateFormatter.getInstance()
            return "${formatter.formatShortMonthDate(startDate)} - ${formatter.formatShortMonthDate(endDate)}"
        }

        return mode.title(context)
    }
}
