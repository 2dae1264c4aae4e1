/*
 * Shows the current date range in a TextView and lets the user pick a new one. A tap opens a chip
 * picker listing every RangePreset. A normal preset becomes a DateRange through DateRange.create.
 * CUSTOM opens a date range picker instead. Either result goes out through updateRange only, so
 * the owner must call setRange to store the range and refresh the label.
 */
package com.obnelor.reflog.features.stats.details

import android.widget.TextView
import androidx.fragment.app.Fragment
import app.ui.util.show
import com.obnelor.reflog.datetime.weekStart
import com.obnelor.reflog.widgets.options.ChipPicker
import com.obnelor.reflog.widgets.pickers.DatePickerHelper
import org.threeten.bp.LocalDate

class DateRangeController(
        private val fragment: Fragment,
        private val isMultiSelect: Boolean,
        private val dateContainer: TextView,
        private val updateRange: (DateRange) -> Unit) {

    private val context = fragment.requireContext()
    private var selectedRange: DateRange? = null

    init {
        dateContainer.setOnClickListener {
            // Taps do nothing until setRange has supplied a range whose mode is non-null.
            selectedRange?.let { it.mode?.let { showOptionsDialog(it) } }
        }
    }

    private fun showOptionsDialog(mode: RangePreset) {
        val options = RangePreset.values().map {
            ChipPicker.OptionItem(it.id, it.title(context))
        }

        // The current mode's id is preselected, and the picked id goes through findByValue, so an
        // unknown id becomes LAST_7DAYS.
        ChipPicker.OptionPicker.show(context, isMultiSelect, "", options, mode.id) {
            applyPreset(findByValue(it.id))
        }
    }

    private fun applyPreset(mode: RangePreset) {
        if (mode == RangePreset.CUSTOM) {
            val today = LocalDate.now()
            // Together with the next two lines, this sets the picker's allowed bounds: from the
            // 1st of the current month two years back, up to yesterday.
            val tomorrow = today.withDayOfMonth(1)
            val oneMonthAgo = tomorrow.withYear(today.year - 2)
            val oneMonthAfter = today.minusDays(1)

            // Falls back to a default span when no range has been set yet
            val currentRange = selectedRange?.let { Pair(it.startDate, it.endDate) }
                    ?: Pair(today.minusDays(31), today.minusDays(1))

            DatePickerHelper.showDateRangePicker(fragment, currentRange, Pair(oneMonthAgo, oneMonthAfter)) {
                updateRange(DateRange(RangePreset.CUSTOM, it.first, it.second))
            }
            // Without this return, CUSTOM would also fall through to DateRange.create below.
            return
        }

        // Non-custom presets are computed from the device's configured first day of the week.
        updateRange(DateRange.create(mode, context.weekStart()))
    }

    fun setRange(range: DateRange) {
        selectedRange = range
        dateContainer.text = range.getLabel(context)
    }

    fun setDateVisible(visible: Boolean) {
        dateContainer.show(visible)
    }
}
