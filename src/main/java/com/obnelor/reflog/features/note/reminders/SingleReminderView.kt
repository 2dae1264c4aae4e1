/*
 * Inflates one reminder row and shows either relative pattern text, or an absolute date with its
 * time. bind stores the latest state, then hands the reminder to onNewTagValue, once per text view
 * under its own tag key, with the matching render function. Taps on the date, the time or the
 * remove button send ReminderAction or ReminderListEvent values through the supplied dispatcher.
 * The icon starts hidden and is shown by the owning list.
 */
package com.obnelor.reflog.features.note.reminders

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ui.util.findView
import app.ui.util.onNewTagValue
import app.ui.util.setVisible
import app.ui.util.show
import com.obnelor.reflog.base.actions.Action
import com.obnelor.reflog.datetime.DateFormatter
import com.obnelor.reflog.features.reminders.relative.RelativeReminder
import com.obnelor.reflog.features.reminders.relative.formatRelative
import com.obnelor.reflog.features.timeline.TimelineUtils
import com.xiayihui.tools.R

class SingleReminderView(private val context: Context, parent: ViewGroup, private val dispatcher: (Action) -> Unit) {


    val view = LayoutInflater.from(context)
        .inflate(R.layout.single_reminder_item_layout, parent, false)

    /**
     * Public so that the owning component can reveal it on the first row.
     */
    val icon = findView<View>(view, R.id.reminder_icon).apply {
        setVisible(false)
    }
    private val dateView = findView<TextView>(view, R.id.reminder_date)
    private val timeView = findView<TextView>(view, R.id.reminder_time)
    private val removeButton = findView<View>(view, R.id.reminder_remove).apply {
        setOnClickListener {
            // The state is read at tap time, so after a rebind this removes the current reminder;
            // nothing is dispatched before bind or when the reminder is null.
            state?.let {
                it.reminder?.run {
                    dispatcher(ReminderListEvent.Removed(this))
                }
            }
        }
    }

    private val formatter = DateFormatter.getInstance()

    private var state: SingleReminderState? = null

    fun bind(state: SingleReminderState) {
        this.state = state

        onNewTagValue(timeView, "reminder_time", state.reminder, ::renderReminderTime)
        onNewTagValue(dateView, "reminder_date", state.reminder, ::renderReminderDate)
    }

    private fun renderReminderDate(textView: TextView, reminder: SingleRelativeReminder?) {
        reminder ?: return

        // A parsable pattern shows relative text and opens the options chooser; otherwise the
        // absolute date is shown and opens a date picker.
        val rr = RelativeReminder.parse(reminder.pattern)
        if (rr != null) {
            textView.text = formatRelative(rr, textView.context)
            textView.setOnClickListener {
                // Base time and type come from the state at tap time, while tempId comes from the
                // reminder captured during rendering.
                state?.let {
                    dispatcher(ReminderAction.ShowReminderOptions(it.baseTime, reminder.tempId, it.option))
                }
            }

        } else {
            textView.text = formatter.formatRelativeDay(textView.context, reminder.absTimestamp.toLocalDate())
            textView.setOnClickListener {
                dispatcher(ReminderAction.ShowDatePicker(reminder.absTimestamp, reminder.tempId))
            }
        }
    }

    private fun renderReminderTime(textView: TextView, reminder: SingleRelativeReminder?) {
        reminder ?: return

        // A null or empty pattern marks an absolute reminder, whose time is shown and opens a time
        // picker; for any other pattern the time view is hidden.
        val shouldShowTime = reminder.pattern.isNullOrEmpty()
        if (shouldShowTime) {
            textView.text = TimelineUtils.formatTime(reminder.absTimestamp)
            textView.setOnClickListener {
                dispatcher(ReminderAction.ShowTimePicker(reminder.absTimestamp, reminder.tempId))
            }
        }
        show(textView, shouldShowTime)
    }

}
