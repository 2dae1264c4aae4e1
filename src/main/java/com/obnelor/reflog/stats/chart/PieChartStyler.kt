/*
 * Applies the theme to a PieChart once, at card construction. Centre and entry label text take the
 * primary text colour and the hole takes the secondary background colour; the description and
 * legend are turned off.
 */
package com.obnelor.reflog.stats.chart

import android.content.Context
import android.graphics.Typeface
import app.ui.util.ColorUtils
import com.github.mikephil.charting.charts.PieChart
import com.xiayihui.tools.R

object PieChartStyler {

    fun style(context: Context, chart: PieChart) {
        val primaryTextColor = ColorUtils.themeColor(context, R.attr.primaryTextColor)
        val backgroundColor = ColorUtils.themeColor(context, R.attr.backgroundSecondaryColor)

        // Passing null leaves the chart with no description label.
        chart.setDescription(null)

        chart.setHoleColor(backgroundColor)

        chart.setCenterTextColor(primaryTextColor)
        chart.setCenterTextSize(18f)
        chart.setCenterTextTypeface(Typeface.DEFAULT_BOLD)

        chart.setEntryLabelColor(primaryTextColor)
        chart.setEntryLabelTextSize(12f)

        chart.legend.setEnabled(false)
    }
}
