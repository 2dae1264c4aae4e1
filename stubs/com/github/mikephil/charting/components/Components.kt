// Stand-in for MPAndroidChart's chart components (not served): axis, legend, description and
// the marker view, keeping only the settings the app makes.
package com.github.mikephil.charting.components

import android.content.Context
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.highlight.Highlight

open class ComponentBase {
    @set:JvmName("assignIsEnabled") var isEnabled: Boolean = true
    fun setEnabled(enabled: Boolean) { isEnabled = enabled }
    @set:JvmName("assignTextColor") var textColor: Int = 0xFF000000.toInt()
    fun setTextColor(color: Int) { textColor = color }
    @set:JvmName("assignTextSize") var textSize: Float = 10f
    fun setTextSize(size: Float) { textSize = size }
}

open class AxisBase : ComponentBase() {
    private var formatter: ValueFormatter? = null
    fun setValueFormatter(f: ValueFormatter?) { formatter = f }
    fun getValueFormatter(): ValueFormatter? = formatter
    var granularity: Float = 1f
    /**
     * These three ignore their argument in this stub, whereas MPAndroidChart uses them to draw
     * grid and axis lines and to fix the axis minimum.
     */
    fun setDrawGridLines(enabled: Boolean) {}
    fun setDrawAxisLine(enabled: Boolean) {}
    fun setAxisMinimum(value: Float) {}
}

class XAxis : AxisBase() {
    enum class XAxisPosition { TOP, BOTTOM }
    var position: XAxisPosition = XAxisPosition.BOTTOM
}

class YAxis : AxisBase()

class Legend : ComponentBase()

class Description : ComponentBase() {
    var text: String = ""
}

interface IMarker {
    fun refreshContent(e: Entry?, highlight: Highlight?)
}

/** A marker inflated from a layout, shown at the touched point moved by the offset. */
open class MarkerView(context: Context, layoutRes: Int) : RelativeLayout(context), IMarker {
    var offsetX: Float = 0f
        private set
    var offsetY: Float = 0f
        private set

    init {
        LayoutInflater.from(context).inflate(layoutRes, this, true)
    }

    fun setOffset(x: Float, y: Float) {
        offsetX = x
        offsetY = y
    }

    fun setOffset(x: Int, y: Int) = setOffset(x.toFloat(), y.toFloat())

    override fun refreshContent(e: Entry?, highlight: Highlight?) {
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        layout(0, 0, measuredWidth, measuredHeight)
    }
}
