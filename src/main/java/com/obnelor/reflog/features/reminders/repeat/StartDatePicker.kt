/*
 * Shows the start date as relative-day text and opens a date picker when the header or the content
 * is tapped. A pick is only reported through onSelected; the text changes only when setStartDate
 * is called again.
 */
package com.obnelor.reflog.features.reminders.repeat

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.obnelor.reflog.datetime.DateFormatter
import com.obnelor.reflog.widgets.pickers.DatePickerHelper
import com.xiayihui.tools.R
import org.threeten.bp.LocalDate

class StartDatePicker(private val fragment: Fragment, root: View, private val onSelected: (LocalDate) -> Unit) {

    private val context: Context = fragment.requireContext()
    private val headerView: TextView = root.findViewById(R.id.item_start_date_header)
    private val contentView: TextView = root.findViewById(R.id.item_start_date_content)
    /**
     * Stays null until setStartDate runs, so taps before the first render open no picker.
     */
    private var selectedDate: LocalDate? = null

    private val dateFormatter: DateFormatter = DateFormatter.getInstance()

    init {
        val onClickListener: (View) -> Unit = {
            selectedDate?.let { date ->
                DatePickerHelper.showDatePicker(fragment, date, LocalDate.now()) {
                    onSelected(it)
                }
            }
        }

        headerView.setOnClickListener(onClickListener)
        contentView.setOnClickListener(onClickListener)
    }

    fun setStartDate(startDate: LocalDate) {
        // The date is stored so the next tap opens the picker at the date currently shown.
        selectedDate = startDate
        contentView.text = dateFormatter.formatRelativeDay(context, startDate)
    }
}
