/*
 * Lets the user pick a duration in minutes, up to 2 days, 23 hours and 55 minutes, on three wheels
 * for days, hours and five-minute steps. Wrapping the minute wheel carries into the hour wheel,
 * and wrapping the hour wheel carries into the day wheel. Every user change reports the new total
 * to onChangedListener, and setDuration spreads a minute count back across the wheels.
 */
package com.obnelor.reflog.widgets.pickers

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.NumberPicker
import com.xiayihui.tools.R
import org.threeten.bp.LocalTime
import org.threeten.bp.format.DateTimeFormatterBuilder
import kotlin.math.min

class RelativeTimePicker @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): LinearLayout(context, attrs, defStyleAttr) {

    private val minuteFormatter = DateTimeFormatterBuilder().appendPattern("mm").toFormatter()
    private val dayPicker: NumberPicker
    private val hourPicker: NumberPicker
    private val minutePicker: NumberPicker

    var onChangedListener: (Int) -> Unit = {}

    init {
        orientation = HORIZONTAL
        // Fixed left-to-right so the wheels keep their day, hour, minute order in right-to-left
        // locales.
        layoutDirection = LAYOUT_DIRECTION_LTR

        LayoutInflater.from(context).inflate(R.layout.reminder_relative_time_picker_layout, this, true)
        dayPicker = findViewById(R.id.day_picker)
        hourPicker = findViewById(R.id.hour_picker)
        minutePicker = findViewById(R.id.minute_picker)

        dayPicker.setupTextColor()
        hourPicker.setupTextColor()
        minutePicker.setupTextColor()

        setupPickers()
    }

    private fun splitDuration(duration: Int): Triple<Int, Int, Int> {
        // Example: 1505 minutes splits into 1 day, 1 hour and 5 minutes.
        val days = duration / (24 * 60)
        val hours = (duration - (days * 24 * 60)) / 60
        val minutes = duration - (days * 24 * 60) - (hours * 60)
        return Triple(days, hours, minutes)
    }

    private fun decrementHour() {
        if (hourPicker.value == hourPicker.minValue) {
            hourPicker.value = hourPicker.maxValue
        } else {
            hourPicker.value -= 1
        }
    }

    private fun incrementHour() {
        // NumberPicker's value setter does not fire the change listener, so the carry from hour 23
        // to 0 into the day is done here rather than by the hour listener.
        if (hourPicker.value == hourPicker.maxValue) {
            hourPicker.value = hourPicker.minValue
            incrementDay()
        } else {
            hourPicker.value += 1
        }
    }

    private fun incrementDay() {
        // The day count stops at its maximum, so at day 2 any further carry is dropped.
        if (dayPicker.value != dayPicker.maxValue) {
            dayPicker.value += 1
        }
    }

    fun decrementDay() {
        if (dayPicker.value != dayPicker.minValue) {
            dayPicker.value -= 1
        }
    }

    private fun setupPickers() {
        hourPicker.minValue = 0
        hourPicker.maxValue = 23
        hourPicker.setFormatter(TwoDigitFormatter)
        hourPicker.setOnValueChangedListener { _, oldValue, newValue ->
            when {
                // A step between 23 and 0 means the wheel wrapped, so it is treated as a carry
                // into or a borrow from the day.
                oldValue == 23 && newValue == 0 -> incrementDay()
                oldValue == 0 && newValue == 23 -> decrementDay()
            }
            onChangedListener(duration)
        }

        dayPicker.minValue = 0
        dayPicker.maxValue = 2
        dayPicker.setOnValueChangedListener { _, _, _ ->
            onChangedListener(duration)
        }

        minutePicker.minValue = 0
        // Indexes 0 to 11 stand for 0 to 55 minutes, and the twelve labels built below must cover
        // all twelve indexes.
        minutePicker.maxValue = 11
        val values = mutableListOf<String>().apply {
            var i = 0
            while (i <= 55) {
                add(minuteFormatter.format(LocalTime.of(0, i)))
                i += 5
            }
        }.toTypedArray()
        minutePicker.displayedValues = values


        minutePicker.setOnValueChangedListener { _, oldValue, newValue ->
            when {
                // Example: at 0 days 23:55, turning the minute wheel to 00 moves the hour to 0 and
                // the day to 1, so duration reports 1440.
                oldValue == 11 && newValue == 0 -> incrementHour()
                oldValue == 0 && newValue == 11 -> decrementHour()
            }
            onChangedListener(duration)
        }
    }

    val duration: Int
        get() = (dayPicker.value * 24 * 60) + (hourPicker.value * 60) + (minutePicker.value * 5)

    fun setDuration(value: Int) {
        val (days, hours, minutes) = splitDuration(value)
        // Days above 2 are clamped, and minutes round down to the step, so 7 becomes index 1 (5
        // minutes); values set here do not call onChangedListener.
        dayPicker.value = min(days, dayPicker.maxValue)
        hourPicker.value = min(hours, hourPicker.maxValue)
        minutePicker.value = minutes / 5
    }

    private object TwoDigitFormatter: NumberPicker.Formatter {
        override fun format(value: Int): String {
            // Pads single digits, so 7 shows as "07".
            return String.format("%02d", value)
        }
    }

}
