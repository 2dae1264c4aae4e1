package com.obnelor.reflog.domain.stats.chart

import app.ui.util.UiText
import com.github.mikephil.charting.data.BarEntry
import org.threeten.bp.LocalDate

/**
 * A week of completed tasks for the user page chart: one bar per day, its labels, the title and
 * the dates covered (both inclusive).
 */
data class ChartData(
    val entries: List<BarEntry>,
    val lineEntries: List<BarEntry>,
    val labels: List<String>,
    val title: UiText,
    val start: LocalDate,
    val end: LocalDate
)
