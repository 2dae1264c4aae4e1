// Stand-in for MPAndroidChart's chart views (not served): they keep the data they are given and
// draw plain bars (CombinedChart) or slices (PieChart).
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.IMarker
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.PieData

abstract class Chart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    protected val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    val legend = Legend()
    private var description: Description? = Description()
    private var markerView: IMarker? = null

    fun setDescription(desc: Description?) { description = desc }
    fun getDescription(): Description? = description

    fun setMarker(marker: IMarker?) { markerView = marker }
    val marker: IMarker? get() = markerView

    /**
     * Both setters ignore their argument here; in MPAndroidChart they set the text shown when
     * there is no data and turn touch handling on or off.
     */
    fun setNoDataText(text: String) {}
    fun setTouchEnabled(enabled: Boolean) {}

    /** Draws at once; there is no animation here. */
    fun animateY(durationMillis: Int) = invalidate()
}

open class CombinedChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : Chart(context, attrs) {
    var data: CombinedData? = null
    val xAxis = XAxis()
    val axisLeft = YAxis()
    val axisRight = YAxis()

    fun setDrawGridBackground(enabled: Boolean) {}
    fun setScaleEnabled(enabled: Boolean) {}
    fun setPinchZoom(enabled: Boolean) {}
    fun setDoubleTapToZoomEnabled(enabled: Boolean) {}
    fun setExtraBottomOffset(offset: Float) {}

    /**
     * Unlike MPAndroidChart, only the first bar data set is drawn, scaled to its own largest
     * value; line data, axes, legend, description and value labels are not drawn.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val set = data?.getBarData()?.getDataSets()?.firstOrNull() ?: return
        val count = set.getEntryCount()
        if (count == 0 || width == 0 || height == 0) return
        val max = (0 until count).maxOf { set.getEntryForIndex(it).getY() }.coerceAtLeast(1f)
        val slot = width.toFloat() / count
        val barWidth = slot * (data?.getBarData()?.getBarWidth() ?: 0.85f)
        for (i in 0 until count) {
            val value = set.getEntryForIndex(i).getY()
            paint.color = set.getColor(i)
            val left = i * slot + (slot - barWidth) / 2
            val top = height - height * (value / max)
            canvas.drawRect(left, top, left + barWidth, height.toFloat(), paint)
        }
    }
}

open class PieChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : Chart(context, attrs) {
    var data: PieData? = null
    var holeColor: Int = 0
        private set
    var centerText: CharSequence = ""

    fun setHoleColor(color: Int) { holeColor = color }
    fun setCenterTextColor(color: Int) {}
    fun setCenterTextSize(size: Float) {}
    fun setCenterTextTypeface(typeface: Typeface?) {}
    fun setEntryLabelColor(color: Int) {}
    fun setEntryLabelTextSize(size: Float) {}
    fun setDrawHoleEnabled(enabled: Boolean) {}
    fun setHoleRadius(radius: Float) {}
    fun setTransparentCircleRadius(radius: Float) {}
    fun setUsePercentValues(enabled: Boolean) {}

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val set = data?.getDataSet() ?: return
        val total = set.entries.sumOf { it.getY().toDouble() }.toFloat()
        if (total <= 0f || width == 0 || height == 0) return
        val size = minOf(width, height).toFloat()
        val oval = RectF((width - size) / 2, (height - size) / 2, (width + size) / 2, (height + size) / 2)
        var start = -90f
        set.entries.forEachIndexed { i, entry ->
            val sweep = 360f * entry.getY() / total
            paint.color = set.getColor(i)
            canvas.drawArc(oval, start, sweep, true, paint)
            start += sweep
        }
    }
}
