/*
 * Applies one fixed look to a CombinedChart in place; it sets no data and does not call for a
 * redraw.
 */
package com.obnelor.reflog.stats.chart

import android.content.Context
import app.ui.util.ColorUtils
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.components.XAxis
import com.xiayihui.tools.R

object CombinedChartStyler {

    /** No description, legend or zoom; axis texts in the theme's text colour, x labels below. */
    fun style(context: Context, chart: CombinedChart) {
        val textColor = ColorUtils.themeColor(context, R.attr.primaryTextColor)
        chart.setDescription(null)
        chart.legend.setEnabled(false)
        chart.setScaleEnabled(false)
        chart.setDoubleTapToZoomEnabled(false)
        chart.xAxis.position = XAxis.XAxisPosition.BOTTOM
        chart.xAxis.setTextColor(textColor)
        chart.xAxis.setDrawGridLines(false)
        chart.axisLeft.setTextColor(textColor)
        // Pinning the left axis at zero keeps bar heights proportional to their values, not to the
        // smallest one. The right axis is switched off below.
        chart.axisLeft.setAxisMinimum(0f)
        chart.axisRight.setEnabled(false)
    }
}
