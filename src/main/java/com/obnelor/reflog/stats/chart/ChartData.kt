package com.obnelor.reflog.stats.chart

import app.ui.util.UiText
import com.github.mikephil.charting.data.BarEntry
import com.obnelor.reflog.features.stats.details.StatsAggregation

/**
 * The completed-tasks chart of the statistics page: one bar per day, week or month (the bucket's
 * first day is the entry's data), the x labels and the card texts.
 */
data class ChartData(
    val entries: List<BarEntry>,
    val labels: List<String>,
    val aggregation: StatsAggregation,
    val title: UiText,
    val subtitle: UiText,
    val description: UiText
)
