package com.obnelor.reflog.features.stats.details

import com.obnelor.reflog.datetime.startOfMonth
import com.obnelor.reflog.datetime.startOfWeek
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate

/**
 * One bar of the chart: the days from start to end (both included) and the tasks done in them.
 */
data class StatsBucket(val start: LocalDate, val end: LocalDate, val count: Int) {

    companion object {
        /**
         * Splits the range into buckets of the aggregation (the first and last may be partial)
         * and sums the daily counts into them.
         */
        fun create(start: LocalDate, end: LocalDate, aggregation: StatsAggregation, weekStart: DayOfWeek, counts: Map<LocalDate, Int>): List<StatsBucket> {
            val buckets = mutableListOf<StatsBucket>()
            var day = start
            while (!day.isAfter(end)) {
                val bucketStart = when (aggregation) {
                    StatsAggregation.DAILY -> day
                    StatsAggregation.WEEKLY -> day.startOfWeek(weekStart)
                    StatsAggregation.MONTHLY -> day.startOfMonth()
                }
                val next = when (aggregation) {
                    StatsAggregation.DAILY -> bucketStart.plusDays(1)
                    StatsAggregation.WEEKLY -> bucketStart.plusWeeks(1)
                    StatsAggregation.MONTHLY -> bucketStart.plusMonths(1)
                }
                val last = minOf(next.minusDays(1), end)
                var total = 0
                var d = day
                while (!d.isAfter(last)) {
                    total += counts[d] ?: 0
                    d = d.plusDays(1)
                }
                buckets.add(StatsBucket(bucketStart, last, total))
                day = last.plusDays(1)
            }
            return buckets
        }
    }
}
