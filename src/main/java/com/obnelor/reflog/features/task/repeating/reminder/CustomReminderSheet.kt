/*
 * Lets the user choose a reminder in a bottom sheet, either as a duration before the task or as a
 * time on the day. show inflates the layout and binds the views, and bindOptions then loads the
 * pickers from any existing reminder. State holds the chosen mode and whether binding has
 * finished. Every state change or picker change updates which picker is visible and refreshes the
 * preview text. Tapping done passes the built reminder to onSelected and dismisses the sheet.
 */
package com.obnelor.reflog.features.task.repeating.reminder

import android.content.Context
import android.widget.TextView
import app.ui.util.literalText
import app.ui.util.resourceText
import app.ui.util.show
import com.obnelor.reflog.datetime.minuteOfDay
import com.obnelor.reflog.features.reminders.relative.RelativeReminder
import com.obnelor.reflog.features.reminders.relative.RelativeTime
import com.obnelor.reflog.features.reminders.relative.reminderText
import com.obnelor.reflog.widgets.BottomSheetFactory
import com.obnelor.reflog.widgets.OptionSelector
import com.obnelor.reflog.widgets.pickers.EasyTimePicker
import com.obnelor.reflog.widgets.pickers.RelativeTimePicker
import com.obnelor.reflog.widgets.setClickListener
import com.xiayihui.tools.R
import org.threeten.bp.LocalTime

class CustomReminderSheet(private val context: Context,
                          private val onSelected: (RelativeReminder) -> Unit) {

    private val onTheDayLabel = context.getString(R.string.reminder_on_the_day)

    /**
     * Replace this only through setState, so the pickers and preview stay in step. initialized
     * stays false until bindOptions has loaded the pickers.
     */
    private var state: State =
        State()

    /**
     * These are assigned in show, so buildReminder must not run before show has bound them.
     */
    private lateinit var optionSelector: OptionSelector
    private lateinit var dayTimePicker: EasyTimePicker
    private lateinit var relativeTimePicker: RelativeTimePicker
    private lateinit var reminderView: TextView

    fun show(reminder: RelativeReminder?) {
        val dialog = BottomSheetFactory
            .create(context, R.layout.repeating_task_custom_reminder_bottomsheet_layout)

        optionSelector = dialog.findViewById(R.id.options_selector)!!
        dayTimePicker = dialog.findViewById(R.id.easy_time_picker)!!
        relativeTimePicker = dialog.findViewById(R.id.relative_time_picker)!!
        reminderView = dialog.findViewById(R.id.reminder_value)!!

        dialog.setClickListener(R.id.done_cta) {
            onSelected(buildReminder())
            dialog.dismiss()
        }

        bindOptions(reminder)

        dialog.show()
    }

    /**
     * The mode decides the stored value: BEFORE uses the relative picker's duration, and
     * ON_THE_DAY uses minuteOfDay of the day picker's time.
     */
    private fun buildReminder(): RelativeReminder {
        return if (state.beforeMode) {
            RelativeReminder(RelativeTime.BEFORE, relativeTimePicker.duration.toLong())
        } else {
            RelativeReminder(RelativeTime.ON_THE_DAY, minuteOfDay(dayTimePicker.time).toLong())
        }
    }

    private fun bindOptions(reminder: RelativeReminder?) {

        val options = arrayOf(
            OptionSelector.Option("before", resourceText(R.string.reminder_before)) {
                setState(state.copy(beforeMode = true))
            },
            OptionSelector.Option("Day", literalText(onTheDayLabel)) {
                setState(state.copy(beforeMode = false))
            }
        )

        optionSelector.setOptions(options)
        // The default time keeps the day picker filled even when the reminder is null or BEFORE.
        dayTimePicker.time = LocalTime.of(10, 0)

        // Null and unknown relations fall back to before mode.
        var beforeMode = true

        if (reminder == null) {
            optionSelector.select("before")
        } else {
            when (reminder.relation) {
                RelativeTime.BEFORE -> {
                    relativeTimePicker.setDuration(reminder.minutes.toInt())
                    optionSelector.select("before")
                    beforeMode = true
                }

                RelativeTime.ON_THE_DAY -> {
                    // Reduce the stored offset to a time within a single day
                    var time = reminder.minutes.toInt()
                    // For example, 1530 minutes drops to 90, which shows as 01:30.
                    while (time >= 24 * 60) {
                        time -= 24 * 60
                    }

                    dayTimePicker.time = LocalTime.of(time / 60, time % 60)
                    optionSelector.select("Day")
                    beforeMode = false
                }

                else -> {
                    optionSelector.select("before")
                }
            }
        }

        // The listeners are attached after the pickers are preset.
        dayTimePicker.onChangedListener = { updateReminderText() }
        relativeTimePicker.onChangedListener = { updateReminderText() }

        // Any callbacks fired by select above only changed state, because updateReminderText
        // returned early. This call marks binding done, shows the right picker and draws the first
        // preview.
        setState(state.copy(initialized = true, beforeMode = beforeMode))
    }

    private fun setState(newState: State) {
        state = newState
        updateReminderText()
    }

    private fun updateReminderText() {
        if (!state.initialized) {
            return
        }

        // Only the picker for the current mode is visible.
        dayTimePicker.show(!state.beforeMode)
        relativeTimePicker.show(state.beforeMode)

        val reminder = buildReminder()

        reminderView.text = reminderText(reminder, context)
    }

    private data class State(val initialized: Boolean = false,
                             val beforeMode: Boolean = true)
}
