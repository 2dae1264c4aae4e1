package com.obnelor.reflog.widgets.pickers

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.NumberPicker
import com.obnelor.reflog.datetime.DateFormatter
import com.obnelor.reflog.datetime.daysBetween
import com.obnelor.reflog.features.timeline.TimelineUtils
import com.xiayihui.tools.R
import org.threeten.bp.LocalDate

class EasyDatePicker @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    private val dayPicker: NumberPicker
    private val dateFormatter = DateFormatter.from(context)
    private var minDate: LocalDate? = null

    init {
        orientation = HORIZONTAL

        LayoutInflater.from(context).inflate(R.layout.easy_date_picker_layout, this, true)

        dayPicker = findViewById<NumberPicker>(R.id.date_picker).apply {
            setupTextColor()
        }
    }

    private fun formatDate(date: LocalDate): String {
        return dateFormatter.formatRelativeDay(context, date)
    }

    /**
     * Picker values are day offsets from startDate: items 7 gives values 0..6, and value 3 means
     * startDate plus three days.
     */
    fun setDateRange(startDate: LocalDate, selectedDate: LocalDate, items: Int) {
        with(dayPicker) {
            minValue = 0
            maxValue = items - 1
        }

        minDate = startDate

        val selectedIndex = selectedDate.daysBetween(startDate)
        // A selected date outside the range leaves the picker value where it was.
        if (selectedIndex >= 0 && selectedIndex <= dayPicker.maxValue) {
            dayPicker.value = selectedIndex.toInt()
        }

        val endDate = startDate.plusDays(items - 1L)
        // Without this the wheel would roll from the last day back to the first.
        dayPicker.wrapSelectorWheel = false
        // One label per value, from startDate to endDate inclusive.
        dayPicker.displayedValues = TimelineUtils.toDateList(startDate..endDate)
                .map(::formatDate)
                .toTypedArray()

    }

    /**
     * Null until setDateRange has run.
     */
    fun getSelectedDate(): LocalDate? {
        return minDate?.plusDays(dayPicker.value.toLong())
    }
}
