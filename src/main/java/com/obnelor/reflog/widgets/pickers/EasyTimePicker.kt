/*
 * Provides a time picker built from three NumberPicker columns: an hour column whose values are
 * always 0–23, a minute column in five-minute steps, and an AM/PM column. In 12-hour mode, a
 * formatter shows each hour as 12/01–11, and the AM/PM column follows from the hour, switching to
 * PM at 12 and above. Changing AM/PM shifts the hour by 12, and rolling the minutes past 55 or
 * back below 00 moves the hour by one. The hour, minute and AM/PM listeners report the combined
 * time to onChangedListener, but the time setter does not.
 */
package com.obnelor.reflog.widgets.pickers

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.NumberPicker
import app.ui.util.show
import com.obnelor.reflog.features.timeline.TimelineUtils
import com.xiayihui.tools.R
import org.threeten.bp.LocalTime
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.DateTimeFormatterBuilder

class EasyTimePicker @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    private val hourPicker: NumberPicker
    private val minutePicker: NumberPicker
    private val amPmPicker: NumberPicker

    private val is24Hour: Boolean

    private val amPmFormatter: DateTimeFormatter
    private val minuteFormatter: DateTimeFormatter

    /**
     * This is called with the current time after user changes in any column. It is not called when
     * the time setter runs.
     */
    var onChangedListener: (LocalTime) -> Unit = {}

    init {
        amPmFormatter = DateTimeFormatterBuilder().apply {
            appendPattern("a")
        }.toFormatter()

        minuteFormatter = DateTimeFormatterBuilder().apply {
            appendPattern("mm")
        }.toFormatter()

        orientation = HORIZONTAL
        // The layout direction is forced to left-to-right so the hour, minute and AM/PM columns
        // keep their order in right-to-left locales.
        layoutDirection = View.LAYOUT_DIRECTION_LTR

        LayoutInflater.from(context).inflate(R.layout.easy_time_picker_layout, this, true)

        hourPicker = findViewById<NumberPicker>(R.id.hour_picker).apply {
            setupTextColor()
        }
        minutePicker = findViewById<NumberPicker>(R.id.minute_picker).apply {
            setupTextColor()
        }
        amPmPicker = findViewById<NumberPicker>(R.id.am_picker).apply {
            setupTextColor()
        }
        is24Hour = TimelineUtils.is24HourFormat(context)

        setupPickers()
    }

    /**
     * Hours 0–11 select index 0 (AM) and hours 12–23 select index 1 (PM). For example, hour 14
     * selects PM.
     */
    private fun updateAmPm() {
        if (hourPicker.value < 12) {
            amPmPicker.value = 0
        } else {
            amPmPicker.value = 1
        }
    }

    /**
     * Moving back from hour 0 wraps to 23. The AM/PM column is then resynced because the hour may
     * have crossed noon or midnight.
     */
    private fun decrementHour() {
        if (hourPicker.value == hourPicker.minValue) {
            hourPicker.value = hourPicker.maxValue
        } else {
            hourPicker.value -= 1
        }

        updateAmPm()
    }

    /**
     * Moving forward from hour 23 wraps to 0, and the AM/PM column is then resynced.
     */
    private fun incrementHour() {
        if (hourPicker.value == hourPicker.maxValue) {
            hourPicker.value = hourPicker.minValue
        } else {
            hourPicker.value += 1
        }

        updateAmPm()
    }

    private fun setupPickers() {
        if (is24Hour) {
            setupTwentyFourHour()
        } else {
            setupTwelveHour()
        }

        hourPicker.setOnValueChangedListener { _, _, _ ->
            updateAmPm()
            onChangedListener(this@EasyTimePicker.time)
        }
    }

    /**
     * The hour values stay 0–23 even in 12-hour mode, and only their labels change. This lets the
     * time getter read a 24-hour value directly.
     */
    private fun setupTwelveHour() {
        hourPicker.minValue = 0
        hourPicker.maxValue = 23
        hourPicker.setFormatter(HourFormatter)
        hourPicker.value = 0

        setupAmPmPicker()
        amPmPicker.show(true)

        setupMinutePicker()
    }

    /**
     * In 24-hour mode the AM/PM column is hidden, but it is still given its range and listener.
     * The two-digit formatter shows hours as 00–23.
     */
    private fun setupTwentyFourHour() {
        hourPicker.minValue = 0
        hourPicker.maxValue = 23
        hourPicker.setFormatter(MinuteFormatter)

        amPmPicker.show(false)
        setupAmPmPicker()

        setupMinutePicker()
    }

    private fun setupAmPmPicker() {
        amPmPicker.minValue = 0
        amPmPicker.maxValue = 1
        // The labels come from formatting 08:00 and 16:00 with the "a" pattern. This gives the
        // locale's morning and afternoon markers for indices 0 and 1.
        amPmPicker.displayedValues = arrayOf(
                amPmFormatter.format(LocalTime.of(8, 0)),
                amPmFormatter.format(LocalTime.of(16, 0)))
        // Switching to AM subtracts 12 from afternoon hours, and switching to PM adds 12 to
        // morning hours. For example, going from AM to PM at hour 9 moves it to 21.
        amPmPicker.setOnValueChangedListener { _, from, to ->
            if (from != to) {
                val hour = hourPicker.value
                if (to == 0) {
                    if (hour >= 12) {
                        hourPicker.value = hour - 12
                    }
                } else {
                    if (hour < 12) {
                        hourPicker.value = hour + 12
                    }
                }
                onChangedListener(this@EasyTimePicker.time)
            }
        }
    }

    private fun setupMinutePicker() {
        minutePicker.minValue = 0
        // There are twelve indices, 0–11, and index i stands for minute i × 5. The labels are
        // built to match: 00, 05, … 55.
        minutePicker.maxValue = 11

        val minutes = mutableListOf<String>()
        var i = 0
        while (i < 60) {
            minutes.add(minuteFormatter.format(LocalTime.of(0, i)))
            i += 5
        }

        minutePicker.displayedValues = minutes.toTypedArray()
        // A wrap from index 11 to 0 (55 to 00) carries one hour forward, and a wrap from 0 to 11
        // carries one hour back, before the new time is reported.
        minutePicker.setOnValueChangedListener { _, from, to ->
            if (from == 11 && to == 0) {
                incrementHour()
            } else if (from == 0 && to == 11) {
                decrementHour()
            }
            onChangedListener(this@EasyTimePicker.time)
        }
    }

    private object HourFormatter: NumberPicker.Formatter {
        /**
         * This maps 0 to 12, 13–23 to 1–11, and leaves 1–12 unchanged. For example, 13 is shown as
         * "01" and 12 as "12".
         */
        override fun format(value: Int): String {
            var v = value
            // 0 is midnight
            if (v == 0) {
                v = 12
            } else if (v > 12) {
                v -= 12
            }
            return String.format("%02d", v)
        }
    }

    private object MinuteFormatter: NumberPicker.Formatter {
        override fun format(value: Int): String {
            return String.format("%02d", value)
        }
    }

    var time: LocalTime
        get() {
            // The minute index is multiplied by 5, so index 7 at hour 14 gives 14:35.
            return LocalTime.of(hourPicker.value, minutePicker.value * 5)
        }
        set(time) {
            // Minutes are floored to the five-minute step, so 07:43 becomes index 8, which reads
            // back as 07:40. The AM/PM column is synced afterwards.
            hourPicker.value = time.hour
            minutePicker.value = time.minute / 5
            updateAmPm()
        }
}
