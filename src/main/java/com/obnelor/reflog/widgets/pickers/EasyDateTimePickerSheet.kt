/*
 * Shows a bottom sheet with a date wheel and a time wheel. When Done is tapped, it passes the
 * chosen date and time to onSelected and dismisses the sheet.
 */
package com.obnelor.reflog.widgets.pickers

import android.content.Context
import android.view.View
import com.obnelor.reflog.widgets.BottomSheetFactory
import com.obnelor.reflog.widgets.BottomSheetViews
import com.xiayihui.tools.R
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime

object EasyDateTimePickerSheet {

    fun show(context: Context, header: String, startDate: LocalDate, date: LocalDate, time: LocalTime, onSelected: (LocalDate, LocalTime) -> Unit) {
        val view = BottomSheetFactory.create(context, R.layout.easy_date_time_picker_bottomsheet)
        view.apply {
            // If either picker is missing from the layout, all wiring is skipped, but the sheet is
            // still shown below without a working Done button.
            val datePicker = view.findViewById<EasyDatePicker>(R.id.easy_date_picker) ?: return@apply
            val timePicker = view.findViewById<EasyTimePicker>(R.id.easy_time_picker) ?: return@apply

            datePicker.setDateRange(
                    startDate, date, 32
            )
            timePicker.time = time
            BottomSheetViews.setText(view, R.id.header, header)
            view.findViewById<View>(R.id.cta_done)?.setOnClickListener {
                // With no selected date, tapping Done does nothing and the sheet stays open.
                val selected = datePicker.getSelectedDate() ?: return@setOnClickListener
                onSelected(selected, timePicker.time)
                view.dismiss()
            }
        }

        view.show()
    }
}
