package com.obnelor.reflog.features.stats.details

/**
 * The date ranges the statistics page offers. id is what the picker hands back.
 */
enum class RangePreset(val id: Int) {
    LAST_7DAYS(1),
    LAST_15DAYS(2),
    LAST_30DAYS(3),
    LAST_WEEK(4),
    LAST_2WEEKS(5),
    LAST_4WEEKS(6),
    LAST_MONTH(7),
    LAST_3MONTHS(8),
    LAST_6MONTHS(9),
    CUSTOM(0)
}

/**
 * How the completed-tasks chart groups days: one bar per day, per week or per month.
 */
enum class StatsAggregation {
    DAILY,
    WEEKLY,
    MONTHLY;

    companion object {
        /** Up to 31 days by day, up to 16 weeks by week, longer by month. */
        fun forDays(days: Long): StatsAggregation = when {
            days <= 31 -> DAILY
            days <= 16 * 7 -> WEEKLY
            else -> MONTHLY
        }
    }
}
