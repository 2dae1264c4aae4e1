/*
 * Holds what a pie chart card needs: entries with their colours, x labels and the three header
 * texts.
 */
package com.obnelor.reflog.stats.chart

import app.ui.util.UiText
import com.github.mikephil.charting.data.PieEntry

data class PieChartModel(
    val entries: List<PieEntry>,
    val colors: List<Int>,
    val xValues: List<String>,
    val title: UiText,
    val subtitle: UiText,
    val period: UiText
)
