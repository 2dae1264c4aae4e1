/*
 * Shows a note's scheduled date and time in a date row, a time row, a remove button, a warning
 * divider and a conflict-warning button, and turns taps on them into NoteAction dispatches to the
 * view model. States come in through observeState and go to bindState, which rewires several click
 * listeners on every pass because they depend on whether a date and a time exist. Transient events
 * from the view model subscription open the date or time picker or show a time-suggestion tooltip.
 * Pickers and the tooltip report choices only by dispatching actions, so the rows change only when
 * a new state is bound.
 */
package com.obnelor.reflog.features.note

import android.view.View
import android.widget.TextView
import app.ui.util.AnimationHelpers
import app.ui.util.ColorUtils
import app.ui.util.findViewTyped
import app.ui.util.show
import com.obnelor.reflog.base.BaseFragment
import com.obnelor.reflog.base.BaseViewModel
import com.obnelor.reflog.base.events.TransientEvent
import com.obnelor.reflog.datetime.DateFormatter
import com.obnelor.reflog.datetime.nearestHour
import com.obnelor.reflog.features.note.dates.RescheduleSheet
import com.obnelor.reflog.features.settings.task.TaskSettingsKey
import com.obnelor.reflog.features.timeline.TimelineUtils
import com.obnelor.reflog.widgets.WarnStateTextView
import com.obnelor.reflog.widgets.pickers.DatePickerHelper
import com.obnelor.reflog.widgets.pickers.TimePickerHelper
import com.skydoves.balloon.ArrowOrientation
import com.skydoves.balloon.ArrowPositionRules
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.BalloonAnimation
import com.xiayihui.tools.R
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime

class NoteDateTimeSection(
    private val viewModel: BaseViewModel<NoteState>,
    private val fragment: BaseFragment,
    rootView: View
) {
    private val containerView = rootView.findViewTyped<View>(R.id.date_container)

    private val dateView = containerView.findViewById<WarnStateTextView>(R.id.date)
    private val timeView = containerView.findViewById<TextView>(R.id.time)
    private val removeButton = containerView.findViewTyped<View>(R.id.date_remove)
    private val whenDividerView = rootView.findViewById<View>(R.id.date_warning)
    private val conflictWarningCta = containerView.findViewById<View>(R.id.conflict_warning_cta)
    private val formatter = DateFormatter.getInstance()

    /**
     * Set after the pulse animation runs, so the date pulses at most once per section instance
     * even though bindState runs on every state.
     */
    private var dateHintShown = false

    init {
        removeButton.setOnClickListener {
            // Passing null for both date and time is how the schedule is removed.
            viewModel.dispatch(NoteAction.Reschedule(
                date = null,
                time = null,
                source = "remove"
            ))
        }

        // The first bindState call replaces this listener with one that depends on whether a time
        // is set.
        timeView.setOnClickListener {
            viewModel.dispatch(NoteAction.TimeClicked)
        }

        dateView.setOnClickListener {
            viewModel.dispatch(NoteAction.DateClicked)
        }

        whenDividerView.setOnClickListener {
            viewModel.dispatch(NoteAction.DateClicked)
        }

        // Returning true consumes the long press.
        timeView.setOnLongClickListener {
            fragment.getScreen()?.pushTo(TaskSettingsKey(R.id.timeline_time_container))
            true
        }

        viewModel.observeState(fragment.viewLifecycleOwner) { state ->
            if (state == null || !state.initialized) {
                return@observeState
            }

            bindState(state)
        }

        fragment.addSubscription(viewModel.subscribe { event -> processEvents(event) })
    }

    private fun processEvents(transientEvent: TransientEvent) {
        // Other event types match no branch and are ignored.
        when(transientEvent) {
            is ShowTimePicker -> {
                openTimePicker(transientEvent.time)
            }

            is ShowDatePicker -> {
                openDatePicker(transientEvent.date)
            }

            is SuggestionEvent.ShowTooltip -> showTooltip(transientEvent.time, timeView)
        }
    }

    private fun bindState(state: NoteState) {
        val reminder = state.schedule?.date
        val dateTime = state.schedule?.time

        removeButton.show(reminder != null)

        // Without a date the divider and conflict button are hidden here; with a date, their
        // visibility is set further down.
        if (reminder == null) {
            whenDividerView.show(false)
            conflictWarningCta.show(false)
        }

        if (reminder == null) {
            // With no date, a tap anywhere in the container opens the reschedule sheet; with a
            // date, the listener is cleared so taps reach the individual rows.
            containerView.setOnClickListener  {
                openDatePicker(null)
            }
            dateView.setText(R.string.generic_date)
            dateView.setWarn(false)
        } else {
            containerView.setOnClickListener(null)
            dateView.text = formatter.formatRelativeDay(dateView.context, reminder)
        }


        if (dateTime == null) {
            timeView.setText(R.string.cta_add_time)
            // With neither date nor time, this opens the reschedule sheet, so a time is not picked
            // from this row without a date.
            timeView.setOnClickListener {
                if (reminder == null) {
                    openDatePicker(null)
                } else {
                    openTimePicker(null)
                }
            }
        } else {
            timeView.text = TimelineUtils.formatTime(dateTime)
            timeView.setOnClickListener {
                openTimePicker(dateTime)
            }
        }

        if (reminder != null) {
            val today = LocalDate.now()
            // Example in CREATE mode: a task dated yesterday gives true, a task dated tomorrow
            // gives false, and a log dated either day gives true.
            if (reminder != today && state.mode == NoteMode.CREATE) {
                val shouldShow = if (reminder < today && state.type == NoteType.TASK) {
                    true
                } else state.type == NoteType.LOG

                whenDividerView.show(shouldShow)

                // Draw attention to the date only the first time the warning appears
                if (shouldShow && !dateHintShown) {
                    // The pulse can run for a past-dated task even though the check below hides
                    // the divider right after.
                    AnimationHelpers.pulse(dateView, 1200L)
                    dateHintShown = true
                }
            }

            // Net effect: the divider ends up visible only for a log not dated today in CREATE
            // mode; outside CREATE mode a log not dated today keeps whatever visibility it had.
            if (reminder == today || state.type == NoteType.TASK) {
                whenDividerView.show(false)
            }

            // Overdue means a task, not done, dated before today; a task dated yesterday warns
            // until its status becomes DONE.
            dateView.setWarn(state.type == NoteType.TASK && state.status != NoteStatus.DONE && reminder < today)

            val suggestedTime = state.suggestedTime
            // The conflict button appears whenever the state carries a suggested time, and its
            // tooltip is anchored to the button instead of the time row.
            if (suggestedTime != null) {
                conflictWarningCta.show(true)
                conflictWarningCta.setOnClickListener {
                    showTooltip(suggestedTime, conflictWarningCta)
                }
            } else {
                conflictWarningCta.show(false)
            }
        }
    }

    private fun openDatePicker(reminder: LocalDate?) {
        // Without a current date, the reschedule sheet picks date and time together; with one,
        // only the date is changed through DateSelected.
        if (reminder == null) {
            RescheduleSheet.show(fragment = fragment, onSelected = { date, time ->
                viewModel.dispatch(NoteAction.Reschedule(
                    date = date,
                    time = time,
                    source = "reschedule_component"
                ))
            })
        } else {
            DatePickerHelper.showDatePicker(fragment, reminder) {
                viewModel.dispatch(NoteAction.DateSelected(it))
            }
        }
    }

    private fun openTimePicker(dateTime: LocalTime?) {
        // With no time yet, the picker starts at the current time rounded by nearestHour.
        val selectedTime = dateTime ?: LocalTime.now().nearestHour()
        val timeSelectedListener: (Int, Int) -> Unit = { h, m ->
            viewModel.dispatch(NoteAction.TimeSelected(
                LocalTime.of(h, m),
                "manual"
            ))
        }

        // Only an existing time gets the picker variant with a Remove button, which dispatches a
        // null time.
        if (dateTime == null) {
            TimePickerHelper.showTimePicker(
                context = fragment.requireContext(),
                time = selectedTime,
                selected = timeSelectedListener
            )
        } else {
            TimePickerHelper.showTimePickerWithButton(
                context = fragment.requireContext(),
                time = selectedTime,
                extraCta = fragment.getString(R.string.cta_remove),
                onExtraCta = {
                    viewModel.dispatch(NoteAction.TimeSelected(
                        dateTime = null,
                        source = "manual"
                    ))
                },
                selected = timeSelectedListener
            )
        }
    }

    private fun showTooltip(time: LocalTime, parent: View) {
        val context = fragment.requireContext()
        // A new balloon is built on every call and closes by itself after 5000 ms if not dismissed
        // earlier.
        val balloonBuilder = Balloon.Builder(context)
        balloonBuilder.setLayout(R.layout.note_time_suggestion_tooltip_content)
        balloonBuilder.setArrowSize(12)
        balloonBuilder.setMargin(8)
        balloonBuilder.setArrowOrientation(ArrowOrientation.TOP)
        balloonBuilder.setAlpha(1.0f)
        balloonBuilder.setPadding(8)
        balloonBuilder.setCornerRadius(8f)
        balloonBuilder.setBackgroundColor(ColorUtils.resolveColor(context, R.attr.colorSecondary))
        balloonBuilder.setBalloonAnimation(BalloonAnimation.FADE)
        balloonBuilder.setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
        balloonBuilder.setAutoDismissDuration(5000L)

        val balloon = balloonBuilder.build()

        balloon.getContentView().findViewById<TextView>(R.id.suggested_time).text = TimelineUtils.formatTime(time)
        // The listener keeps the balloon and this section so it can both dispatch the chosen time
        // and close the tooltip.
        balloon.getContentView().findViewById<View>(R.id.apply_cta).setOnClickListener(SuggestionClickListener(balloon, this, time, parent))

        balloon.showAlignBottom(parent)
    }

    // Applies the suggested time and closes the tooltip shortly after
    private class SuggestionClickListener(
        private val balloon: Balloon,
        private val self: NoteDateTimeSection,
        private val time: LocalTime,
        parent: View
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            // The "suggestion" source marks this time as tooltip-applied, unlike the "manual"
            // picker selections.
            self.viewModel.dispatch(NoteAction.TimeSelected(
                dateTime = time,
                source = "suggestion"
            ))

            // Dispatch happens first; the tooltip then closes after 30 ms.
            balloon.dismissWithDelay(30L)
        }
    }
}
