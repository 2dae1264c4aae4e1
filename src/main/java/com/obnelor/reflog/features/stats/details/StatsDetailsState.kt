/*
 * Screen state whose defaults mean not yet initialized, with no charts and no date range.
 */
package com.obnelor.reflog.features.stats.details

import com.obnelor.reflog.stats.chart.ChartData
import com.obnelor.reflog.stats.chart.PieChartModel

data class StatsDetailsState(
        val initialized: Boolean = false,
        val chart1: ChartData? = null,
        val tagsChart: PieChartModel? = null,
        val range: DateRange? = null
) {
}
