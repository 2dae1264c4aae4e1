/*
 * Inflates one reminder row, shows the bound reminder's text and turns taps into actions. Tapping
 * remove sends ReminderRemove, and tapping the time sends UpdateReminder with the last bound base
 * time. Both listeners read the fields that bind stores at tap time, so taps do nothing before the
 * first bind, and rebinding points later taps at the new reminder.
 */
package com.obnelor.reflog.features.reminders.relative

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ui.util.find
import app.ui.util.onNewTagValue
import app.ui.util.setVisible
import com.obnelor.reflog.base.actions.Action
import com.xiayihui.tools.R
import org.threeten.bp.LocalTime

class RelativeReminderViewHolder(private val context: Context, parent: ViewGroup, private val dispatch: (Action) -> Unit) {
    val itemView: View
    val iconView: View
    private val timeView: TextView
    private val removeButton: View

    /**
     * Both stay null until bind runs. The time tap needs both to be set, while the remove tap
     * needs only state.
     */
    private var state: RelativeReminder? = null
    private var baseTime: LocalTime? = null

    init {
        val root = LayoutInflater.from(context).inflate(R.layout.relative_reminder_item_layout, parent, false)

        itemView = root
        iconView = root.find(R.id.reminder_icon)
        timeView = root.find(R.id.reminder_time)
        removeButton = root.find(R.id.reminder_remove)

        iconView.setVisible(false)
        removeButton.setOnClickListener {
            state?.let {
                dispatch(ReminderAction.ReminderRemove(it))
            }
        }
        timeView.setOnClickListener {
            val s = state
            if (s == null) {
                return@setOnClickListener
            }

            // Skipped when no base time has been bound, so an update is never sent without a time
            // to phrase the presets against.
            baseTime?.let(fun(it: LocalTime) {
                dispatch(RelativeReminderAction.UpdateReminder(s, it))
            })
        }
    }

    fun bind(state: RelativeReminder, baseTime: LocalTime) {
        this.state = state
        this.baseTime = baseTime

        timeView.onNewTagValue("reminder", reminderText(state, context)) { view: TextView, text: String? ->
            view.text = text
        }
    }
}
