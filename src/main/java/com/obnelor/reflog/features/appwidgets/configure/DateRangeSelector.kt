/*
 * Drives two spinners that pick a start and an end offset in days from today, and reports the pair
 * through onUpdate. Both spinners list the same dayOffsets, and each selection maps its position
 * back to an offset and passes it to notifyUpdate. notifyUpdate merges that offset with the last
 * known other value and calls onUpdate only once both are known. setSelectedValues preloads both
 * values and spinner positions, and setDateRangeVisible shows or hides the title and both spinner
 * containers together.
 */
package com.obnelor.reflog.features.appwidgets.configure

import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.appcompat.widget.AppCompatSpinner
import app.ui.util.ViewBatch
import com.obnelor.reflog.datetime.logDebug
import com.obnelor.reflog.datetime.nonNegativeOrNull
import com.xiayihui.tools.R

class DateRangeSelector(view: ViewGroup, private val onUpdate: (Int, Int) -> Unit) {

    private val container = view

    private val fromSpinner = view.findViewById<AppCompatSpinner>(R.id.spinner_from)
    private val toSpinner = container.findViewById<AppCompatSpinner>(R.id.spinner_to)

    private val dateRangeVisibility = ViewBatch(container, listOf(
                R.id.date_range_title,
                R.id.date_range_from_container,
                R.id.date_range_to_container))

    private var selectedFrom: Int? = null
    private var selectedTo: Int? = null

    private val dayOffsets = listOf(0, 1, 7, 14, 21, 28)

    private val context = container.context

    init {
        // The from spinner labels use a minus sign and the to spinner labels a plus sign, but both
        // report unsigned offsets, so onUpdate gets 7, not -7, for the from entry "today – 7
        // days".
        setupSpinner(fromSpinner, true) { notifyUpdate(from = it) }
        setupSpinner(toSpinner, false) { notifyUpdate(to = it) }
    }

    private fun setupSpinner(spinner: AppCompatSpinner, isNegative: Boolean, onSelected: (Int) -> Unit): ArrayAdapter<String> {
        val prefix = context.getString(R.string.generic_today)
        val sign = if (isNegative) "–" else "+"
        val text = dayOffsets.map {
            // Offset 0 shows only the today label; on the from spinner, offset 7 becomes the today
            // label, an en dash and the days string formatted with 7.
            return@map if (it == 0) { prefix  } else { "$prefix  $sign  ${context.getString(R.string.generic_days, it)}" }
        }
        val adapter = ArrayAdapter<String>(context, R.layout.appwidget_timeline_configure_date_range_item_layout, text)
        spinner.adapter = adapter
        spinner.setSelection(0)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
                logDebug { "nothing selected" }
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The position indexes dayOffsets directly because the adapter was built from that
                // same list in the same order.
                val dayOffset = dayOffsets[position]
                onSelected(dayOffset)
            }
        }

        return adapter
    }

    /**
     * Passed values override and replace the stored ones. Nothing is
     * reported until both values are known.
     */
    private fun notifyUpdate(from: Int? = null, to: Int? = null) {
        // If to already holds 14 and the from spinner picks 7, then f = 7, t = 14 and onUpdate(7,
        // 14) runs. A from value that arrives before any to value is stored but not reported.
        // Passing null never clears a stored value.
        val f = from ?: selectedFrom
        val t = to ?: selectedTo
        selectedFrom = f
        selectedTo = t
        if (f != null && t != null) {
            onUpdate(f, t)
        }
    }

    /**
     * Both values are stored before the positions change, so a selection callback that follows
     * finds the other value already known.
     */
    fun setSelectedValues(from: Int, to: Int) {
        selectedFrom = from
        selectedTo = to
        fromSpinner.setSelection(dayOffsets.indexOf(from).nonNegativeOrNull() ?: 0)
        toSpinner.setSelection(dayOffsets.indexOf(to).nonNegativeOrNull() ?: 0)
    }

    fun setDateRangeVisible(visible: Boolean) {
        dateRangeVisibility.setVisible(visible)
    }
}
