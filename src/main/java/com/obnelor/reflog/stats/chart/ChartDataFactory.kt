/*
 * Builds MPAndroidChart data sets from entries the caller supplies. Each set gets an empty label.
 * Its colours are read from the given context's theme attributes when the set is built, so the set
 * keeps those colours after the theme changes.
 */
package com.obnelor.reflog.stats.chart

import android.content.Context
import app.ui.util.ColorUtils
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.xiayihui.tools.R

/**
 * Data sets for the chart cards, coloured from the context's theme.
 */
object ChartDataFactory {

    fun createBarData(context: Context, entries: List<BarEntry>): BarDataSet {
        return BarDataSet(entries, "").apply {
            // The bar colour is the theme's colorAccent. Values are not drawn above the bars.
            setColor(ColorUtils.themeColor(context, R.attr.colorAccent))
            setDrawValues(false)
        }
    }

    fun createLineData(context: Context, entries: List<Entry>): LineDataSet {
        return LineDataSet(entries, "").apply {
            setColor(ColorUtils.themeColor(context, R.attr.primaryTextColor))
            setDrawValues(false)
        }
    }

    fun createPieData(context: Context, entries: List<PieEntry>, colors: List<Int>): PieDataSet {
        return PieDataSet(entries, "").apply {
            // The slice colours are the caller's list as given; only the value text follows the
            // theme.
            setColors(colors)
            setValueTextColor(ColorUtils.themeColor(context, R.attr.primaryTextColor))
        }
    }
}
