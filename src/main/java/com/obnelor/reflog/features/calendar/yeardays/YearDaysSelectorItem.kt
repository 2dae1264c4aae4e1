/*
 * Models the rows of the year-day grid, which are either a month header or a single day. Each row
 * carries its grid span in value and its display text in label, and createItems lays out the whole
 * year in display order.
 */
package com.obnelor.reflog.features.calendar.yeardays

import com.obnelor.reflog.datetime.DateFormatter

sealed class YearDaysSelectorItem(
        val value: Int,
        val label: String
) {
    data class Month(
            val name: String,
            val num: Int,
            val days: Int
    ): YearDaysSelectorItem(7, name)

    data class MonthDate(
            val month: Int,
            val day: Int
    ): YearDaysSelectorItem(1, day.toString())

    companion object {
        fun createItems(formatter: DateFormatter): List<YearDaysSelectorItem> {
            val months = org.threeten.bp.Month.values()
                    .map { month ->
                        Month(formatter.formatMonth(month), month.value, month.maxLength())
                    }

            // Each month adds its header, then days 1 to maxLength, with February at 29. That
            // gives 12 headers plus 366 days, 378 items in all, and scrollToDate depends on this
            // order.
            return months.fold(emptyList()) { acc, next ->
                val dates = (1..next.days).fold(mutableListOf<YearDaysSelectorItem>(next)) { list, num ->
                    list.add(MonthDate(next.num, num))
                    list
                }

                acc + dates
            }
        }
    }
}
