// Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served: only the
// members the app calls. Data classes keep what they are given; the chart views draw plain bars
// and slices from it.
package com.github.mikephil.charting.data

/** A point: x, y and an attached object (the app puts the day's date there). */
open class Entry(private var x: Float = 0f, private var y: Float = 0f, private var data: Any? = null) {
    fun getX(): Float = x
    fun getY(): Float = y
    fun getData(): Any? = data
    fun setY(value: Float) { y = value }
}

class BarEntry(x: Float, y: Float, data: Any? = null) : Entry(x, y, data)

class PieEntry(value: Float, val label: String? = null, data: Any? = null) : Entry(0f, value, data) {
    fun getValue(): Float = getY()
}

/** A list of entries with a label and colours. */
open class DataSet<T : Entry>(val entries: List<T>, val label: String?) {
    private val colorList = mutableListOf(0xFF4285F4.toInt())

    fun getEntryCount(): Int = entries.size
    fun getEntryForIndex(index: Int): T = entries[index]

    fun setColor(color: Int) {
        colorList.clear()
        colorList.add(color)
    }

    fun setColors(colors: List<Int>) {
        colorList.clear()
        colorList.addAll(colors)
        if (colorList.isEmpty()) colorList.add(0xFF4285F4.toInt())
    }

    fun getColors(): List<Int> = colorList
    fun getColor(index: Int): Int = colorList[index % colorList.size]

    @set:JvmName("assignIsDrawValuesEnabled") var isDrawValuesEnabled: Boolean = true
    fun setDrawValues(enabled: Boolean) { isDrawValuesEnabled = enabled }
    @set:JvmName("assignValueTextColor") var valueTextColor: Int = 0xFF000000.toInt()
    @set:JvmName("assignValueTextSize") var valueTextSize: Float = 12f
    fun setValueTextColor(color: Int) { valueTextColor = color }
    fun setValueTextSize(size: Float) { valueTextSize = size }
}

class BarDataSet(entries: List<BarEntry>, label: String?) : DataSet<BarEntry>(entries, label)

class LineDataSet(entries: List<Entry>, label: String?) : DataSet<Entry>(entries, label) {
    var lineWidth: Float = 1f
    fun setCircleColor(color: Int) { setColor(color) }
    fun setDrawCircles(enabled: Boolean) {}
}

class PieDataSet(entries: List<PieEntry>, label: String?) : DataSet<PieEntry>(entries, label) {
    var sliceSpace: Float = 0f
}

open class ChartData<T : DataSet<*>>(sets: List<T>) {
    private val sets = sets.toMutableList()
    fun getDataSets(): List<T> = sets
    fun getDataSetCount(): Int = sets.size
    fun getEntryCount(): Int = sets.sumOf { it.getEntryCount() }
}

class BarData(vararg sets: BarDataSet) : ChartData<BarDataSet>(sets.toList()) {
    private var barWidth = 0.85f
    fun setBarWidth(width: Float) { barWidth = width }
    fun getBarWidth(): Float = barWidth
}

class LineData(vararg sets: LineDataSet) : ChartData<LineDataSet>(sets.toList())

class PieData(set: PieDataSet) : ChartData<PieDataSet>(listOf(set)) {
    fun getDataSet(): PieDataSet = getDataSets()[0]
}

/** Bars and lines drawn over one x axis. */
class CombinedData {
    private var barData: BarData? = null
    private var lineData: LineData? = null
    fun setData(data: BarData) { barData = data }
    fun setData(data: LineData) { lineData = data }
    fun getBarData(): BarData? = barData
    fun getLineData(): LineData? = lineData
}
