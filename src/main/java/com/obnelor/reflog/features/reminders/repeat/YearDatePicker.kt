/*
 * Shows and edits the days of the year chosen for a yearly reminder. bind stores the day set and
 * shows the header, content and end-date note only in YEARLY mode. Tapping the header or content
 * opens YearDaySelectorDialog with the last bound set and passes the result to onSelected. The
 * stored set changes only through bind.
 */
package com.obnelor.reflog.features.reminders.repeat

import android.content.Context
import android.view.View
import android.widget.TextView
import app.ui.util.fadeOut
import app.ui.util.show
import com.obnelor.reflog.datetime.DateFormatter
import com.obnelor.reflog.features.calendar.yeardays.YearDay
import com.obnelor.reflog.features.calendar.yeardays.YearDaySelectorDialog
import com.obnelor.reflog.features.calendar.yeardays.toPhrases
import com.obnelor.reflog.features.reminders.RepeatMode
import com.xiayihui.tools.R

class YearDatePicker(private val context: Context,
                     root: View,
                     private val allowLeapDay: Boolean,
                     onSelected: ((Set<YearDay>) -> Unit)) {

    private val headerView = root.findViewById<TextView>(R.id.select_year_date_header)
    private val contentView = root.findViewById<TextView>(R.id.select_year_date_content)
    private val endDateInfoView = root.findViewById<TextView>(R.id.end_date_info_year)
    private val dateFormatter = DateFormatter.getInstance()
    /**
     * Null until the first bind, so taps before then open nothing.
     */
    private var selectedDays: Set<YearDay>? = null

    init {
        val notifySelection: (View) -> Unit = { _ ->
            selectedDays?.let { days ->
                YearDaySelectorDialog.show(context, days, onSelected)
            }
        }
        headerView.setOnClickListener(notifySelection)
        contentView.setOnClickListener(notifySelection)
    }

    fun bind(repeatMode: RepeatMode, daysOfYear: Set<YearDay>) {
        selectedDays = daysOfYear
        headerView.show(repeatMode == RepeatMode.YEARLY)
        contentView.show(repeatMode == RepeatMode.YEARLY)
        // The note needs all three conditions: allowLeapDay, YEARLY mode, and a set containing
        // YearDay(2, 29).
        endDateInfoView.show(allowLeapDay && repeatMode == RepeatMode.YEARLY && daysOfYear.contains(YearDay(2, 29)))
        // In other modes the content text keeps its old value and is only hidden.
        if (repeatMode == RepeatMode.YEARLY) {
            // An empty set shows the zero-days string instead of an empty phrase list.
            contentView.text = if (daysOfYear.isEmpty()) {
                context.getString(R.string.reminder_num_days_selected_0)
            } else {
                daysOfYear.toPhrases(dateFormatter)
            }
        }
    }

    fun fadeOutHeader() {
        headerView.fadeOut()
    }
}
