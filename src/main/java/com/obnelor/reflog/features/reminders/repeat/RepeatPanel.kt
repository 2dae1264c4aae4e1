/*
 * Connects the repeat-settings widgets to a single dispatch callback and draws a RepetitionState
 * back into them. Each widget turns a user change into a nested Action and hands it to dispatch.
 * Reducer works for any outer state type: it pulls the RepetitionState out with unmap, copies in
 * the one changed field, and writes the result back with map. render pushes a given state into
 * every widget, and the panel keeps no repetition state of its own.
 */
package com.obnelor.reflog.features.reminders.repeat

import android.view.View
import androidx.fragment.app.Fragment
import com.obnelor.reflog.datetime.identity
import com.obnelor.reflog.features.calendar.yeardays.YearDay
import com.obnelor.reflog.features.reminders.RepeatMode
import org.threeten.bp.LocalDate
import org.threeten.bp.ZonedDateTime

/**
 * The enforce flag is passed unchanged to the interval, month-day and year-day widgets, and
 * dispatch receives every Action those widgets and the date pickers produce.
 */
class RepeatPanel(fragment: Fragment, view: View, enforce: Boolean, private val dispatch: (com.obnelor.reflog.base.actions.Action) -> Unit) {

    private val context = fragment.requireContext()

    private val intervalPicker = RepeatModeView(
            context,
            view,
            enforce,
            { dispatch(Action.UpdateRepeatMode(it)) },
            { dispatch(Action.UpdateInterval(it)) }
    )
    private val weekdaySelector = WeekdaySelector(context, view)
    private val monthDaySelector = MonthDaysView(
            context,
            view,
            enforce,
            onSelected = { dispatch(Action.SelectDaysOfMonth(it)) }
    )
    private val yearDaySelector = YearDatePicker(
            context,
            view,
            enforce,
            { dispatch(Action.SelectDaysOfYear(it)) }
    )
    private val startDatePicker = StartDatePicker(fragment, view) {
        dispatch(Action.UpdateStartTime(it))
    }
    private val endTimePicker = EndDateView(fragment, view) {
        dispatch(Action.UpdateEndTime(it))
    }

    /**
     * Reads the weekday choice directly from the view, because no Action carries weekday
     * selections through the reducer.
     */
    fun getSelectedDays(): List<Int> {
        return weekdaySelector.getSelectedDays()
    }

    /**
     * Changes only the look of the widget for the matching mode, and does not dispatch or touch
     * state. Any mode other than WEEKLY, MONTHLY or YEARLY does nothing.
     */
    fun setMode(mode: RepeatMode) {
        return when (mode) {
            RepeatMode.WEEKLY -> weekdaySelector.reset()
            RepeatMode.MONTHLY -> monthDaySelector.hide()
            RepeatMode.YEARLY -> yearDaySelector.fadeOutHeader()
            else -> {
                // do nothing
            }
        }.identity()
    }

    /**
     * Each day selector is given the mode so it can decide for itself whether to show.
     * WeekdaySelector, for example, shows its controls only for WEEKLY. A null endTime is passed
     * straight to the end picker.
     */
    fun render(repetitionState: RepetitionState) {
        val mode = repetitionState.mode
        val metadata = repetitionState.metadata
        val startDate = repetitionState.startTime
        val endDate = repetitionState.endTime

        intervalPicker.let {
            it.setRepeat(mode, metadata.interval)
            it.showControls()
        }

        weekdaySelector.update(mode, metadata.weekly)
        monthDaySelector.update(mode, metadata.daysOfMonth)
        yearDaySelector.bind(mode, metadata.daysOfYear)

        endTimePicker.setDate(endDate)
        startDatePicker.setStartDate(startDate)
    }

    /**
     * Subtypes extend the shared base Action, so the same dispatch can carry them alongside other
     * features' actions.
     */
    sealed class Action: com.obnelor.reflog.base.actions.Action {
        data class UpdateRepeatMode(val mode: RepeatMode): Action()
        data class UpdateInterval(val interval: Int): Action()
        data class UpdateStartTime(val time: LocalDate): Action()
        data class UpdateEndTime(val time: ZonedDateTime?): Action()
        data class SelectDaysOfYear(val days: Set<YearDay>): Action()
        data class SelectDaysOfMonth(val days: Set<Int>): Action()
        data class UpdateState(val state: RepetitionState): Action()
    }

    class Reducer<STATE>(private val unmap: (STATE) -> RepetitionState,
                         private val map: (STATE, RepetitionState) -> STATE) {

        /**
         * Each action copies one field and leaves the rest as they were. For example,
         * UpdateInterval(3) on a state with interval 1 yields metadata with interval 3 and the
         * same mode and dates. Only UpdateState runs autoFix, so UpdateRepeatMode can set a mode
         * without checking it against the metadata.
         */
        fun reduce(state: STATE, action: Action): STATE {
            val repetitionState = unmap(state)
            val reduced = when (action) {
                is Action.UpdateRepeatMode -> repetitionState.copy(mode = action.mode)
                is Action.UpdateStartTime -> repetitionState.copy(startTime = action.time)
                is Action.UpdateEndTime -> repetitionState.copy(endTime = action.time)
                is Action.SelectDaysOfYear -> repetitionState.copy(metadata = repetitionState.metadata.copy(daysOfYear = action.days))
                is Action.SelectDaysOfMonth -> repetitionState.copy(metadata = repetitionState.metadata.copy(daysOfMonth = action.days))
                is Action.UpdateInterval -> repetitionState.copy(metadata = repetitionState.metadata.copy(interval = action.interval))
                is Action.UpdateState -> action.state.autoFix()
            }

            return map(state, reduced)
        }
    }
}
