/*
 * Turns reminder actions into date and time pickers or a suggestion sheet, and reports the chosen
 * reminder through the dispatch callback as a ReminderListEvent.UpdatedEvent. handleAction is the
 * entry point: picker and option actions open the matching UI, AddReminder first goes through the
 * feature guard, and any other action is forwarded unchanged. The day and time pickers run behind
 * a notification channel check, and the date flows reject past dates with a snackbar. Each flow
 * ends by dispatching a SingleRelativeReminder that carries the caller's tempId, or a new id for
 * added reminders.
 */
package com.obnelor.reflog.features.note.reminders

import android.content.Context
import com.obnelor.reflog.base.BaseFragment
import com.obnelor.reflog.base.actions.Action
import com.obnelor.reflog.datetime.daysBetween
import com.obnelor.reflog.datetime.generateUuid
import com.obnelor.reflog.datetime.latestTime
import com.obnelor.reflog.datetime.showSnackbarRes
import com.obnelor.reflog.datetime.withTimeOfDay
import com.obnelor.reflog.features.note.reminders2.ReminderSuggestion
import com.obnelor.reflog.features.note.reminders2.ReminderSuggestionSheet
import com.obnelor.reflog.features.purchases.AddOnPrompt
import com.obnelor.reflog.features.purchases.FeatureGuard
import com.obnelor.reflog.features.purchases.FreemiumMessageHelper
import com.obnelor.reflog.features.purchases.PurchaseRouter
import com.obnelor.reflog.features.reminders.relative.RelativeReminder
import com.obnelor.reflog.features.reminders.relative.RelativeTime
import com.obnelor.reflog.features.reminders.relative.labelOf
import com.obnelor.reflog.features.reminders.relative.patternOf
import com.obnelor.reflog.features.reminders.relative.timeOf
import com.obnelor.reflog.notifications.NotificationChannelManager
import com.obnelor.reflog.widgets.pickers.DatePickerHelper
import com.obnelor.reflog.widgets.pickers.TimePickerHelper
import com.xiayihui.tools.R
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.ZonedDateTime

class ReminderActionHandler(
        private val fragment: BaseFragment,
        private val featureGuard: FeatureGuard,
        private val freemiumMessageHelper: FreemiumMessageHelper,
        component: TaskReminderComponent,
        private val dispatch: (Action) -> Unit
) {
    /**
     * requireContext throws if the fragment is not attached, so the handler must be built while
     * the fragment has a context.
     */
    private val context: Context = fragment.requireContext()

    init {
        // Construction registers this handler on the component as a side effect.
        component.helper = this
    }

    /**
     * The three picker and option actions reuse the tempId they carry, so they edit an existing
     * reminder entry.
     */
    fun handleAction(action: Action) {
        when (action) {
            is ReminderAction.ShowDatePicker -> {
                showDayPicker(action.timestamp, action.tempId)
            }
            is ReminderAction.ShowTimePicker -> {
                pickTimeOnly(action.timestamp, action.tempId)
            }
            is ReminderAction.ShowReminderOptions -> {
                showReminderSuggestions(action.baseTime, action.tempId, action.option)
            }
            is ReminderAction.AddReminder -> {
                // The flag is true only when totalCount is below 1, for example 0 for a note's
                // first reminder. The added reminder gets a fresh id from generateUuid.
                guardPremiumFeature(action.totalCount < 1) {
                    showReminderSuggestions(action.baseTime, generateUuid(), action.option)
                }
            }
            else -> {
                dispatch(action)
            }
        }

    }

    private fun guardPremiumFeature(check: Boolean, onGranted: () -> Unit) {
        // When the feature is allowed the callback runs. Otherwise the purchase screen opens, and
        // nothing happens if the fragment has no router.
        featureGuard.checkFeature(fragment.view, AddOnPrompt.TASK_REMINDERS, check, onAllowed = { onGranted() }, onUpgrade = {
            fragment.getRouter()?.navigateTo(PurchaseRouter.createScreen(AddOnPrompt.REMINDERS))
        })
    }

    /**
     * Shows a date picker and then a time picker, with no notification channel check. Only the
     * date, hour and minute are replaced, so the zone comes from start.
     */
    private fun showDatePicker(start: ZonedDateTime, tempId: String) {
        val now = start.toLocalDate()
        DatePickerHelper.showDatePicker(fragment, now, LocalDate.now(), { day ->
            val timestamp = start.withYear(day.year)
                    .withMonth(day.monthValue)
                    .withDayOfMonth(day.dayOfMonth)

            // Only the date part is compared here, so today passes even if start's time has
            // already gone by; a past date stops before the time picker opens.
            if (timestamp.toLocalDate() < LocalDate.now()) {
                showInvalidTimeMessage()

            } else {
                val time = timestamp.toLocalTime()

                TimePickerHelper.showTimePicker(context, time, { hour, minutes ->
                    val finalTime = timestamp.withHour(hour)
                            .withMinute(minutes)
                            .withSecond(0)

                    // This is the full comparison: if it is 11:30 now and today at 10:00 is
                    // picked, the snackbar shows and nothing is dispatched.
                    if (finalTime < ZonedDateTime.now()) {
                        showInvalidTimeMessage()

                    } else {
                        dispatch(ReminderListEvent.UpdatedEvent(SingleRelativeReminder(tempId, absTimestamp = finalTime), "custom"))
                    }
                })

            }
        })

    }

    /**
     * The picker callbacks are passed to NotificationChannelManager with the "task_reminders"
     * channel id.
     */
    private fun requestNotificationPermission(onGranted: () -> Unit) {
        NotificationChannelManager.runWithChannelCheck(context, "task_reminders", onGranted)
    }

    /**
     * Keeps the time of day from timestamp and replaces only the date.
     */
    private fun showDayPicker(timestamp: ZonedDateTime, tempId: String) {
        val start = timestamp.toLocalDate()

        requestNotificationPermission {
            DatePickerHelper.showDatePicker(fragment, start, LocalDate.now(), { day ->
                val updated = timestamp.withYear(day.year)
                        .withMonth(day.monthValue)
                        .withDayOfMonth(day.dayOfMonth)
                        .withSecond(0)

                val today = LocalDate.now()
                val oneHourLater = LocalTime.now().plusHours(1)

                // Example: at 14:20 a reminder timed 15:00 moved to today is before 15:20, so the
                // time picker opens. The same time on a later day is dispatched at once. plusHours
                // on LocalTime wraps past midnight, so at 23:30 the bound is 00:30.
                when {
                    day < today -> {
                        showInvalidTimeMessage()
                    }
                    day == today && timestamp.toLocalTime() < oneHourLater -> {
                        pickTimeOnly(updated, tempId)
                    }
                    else -> {
                        dispatch(ReminderListEvent.UpdatedEvent(SingleRelativeReminder(tempId, absTimestamp = updated), "custom"))
                    }
                }

            })

        }

    }

    private fun showInvalidTimeMessage() {
        val root = fragment.view
        // Without a view no snackbar is shown and the rejection is silent.
        if (root != null) {
            root.showSnackbarRes(R.string.note_invalid_reminder_time_message, 0)
        }
    }

    private fun showReminderSuggestions(timestamp: ZonedDateTime, tempId: String, option: ReminderType) {
        val now = ZonedDateTime.now()
        // Custom reminders start an hour from now, or a day from now when that hour falls on another date.
        var minAllowedTime = if (now.plusHours(1).toLocalDate().daysBetween(now.toLocalDate()) != 0L) now.plusMinutes(1) else now.plusHours(1)
        // A timestamp later than the computed minimum becomes the starting point for the custom
        // picker.
        minAllowedTime = maxOf(minAllowedTime, timestamp)

        // CUSTOM skips the sheet and goes straight to the date and time pickers.
        if (option == ReminderType.CUSTOM) {
            showDatePicker(minAllowedTime, tempId)

        } else {
            val options = mutableListOf<RelativeReminder>()

            // The two checks use >= on the type's value, so a type that reaches both thresholds
            // gets all seven candidates, with BEFORE entries first.
            if (option.value >= ReminderType.RELATIVE.value) {
                options.addAll(listOf(
                        RelativeReminder(RelativeTime.BEFORE, 0),
                        RelativeReminder(RelativeTime.BEFORE, 15),
                        RelativeReminder(RelativeTime.BEFORE, 60),
                        RelativeReminder(RelativeTime.BEFORE, 4 * 60)
                ))
            }

            if (option.value >= ReminderType.ABS_DAY.value) {
                options.addAll(listOf(
                        RelativeReminder(RelativeTime.ON_THE_DAY, 9 * 60),
                        RelativeReminder(RelativeTime.ON_THE_DAY, 13 * 60),
                        RelativeReminder(RelativeTime.ON_THE_DAY, 16 * 60)
                ))
            }

            // Candidates whose timeOf against the base time is not after now are dropped. Each
            // remaining one gets a label and a callback that dispatches it as a pattern reminder.
            val suggestions = options
                    .filter {
                        timeOf(it, timestamp) > now
                    }
                    .map {
                        val label = labelOf(it, context, timestamp, true)

                        ReminderSuggestion(
                                text = label,
                                callback = { dispatchRelativeReminder(it, timestamp, tempId) }
                        )
                    }

            // The custom entry is always appended last, so the sheet has at least one choice even
            // when every candidate was filtered out.
            val allSuggestions = suggestions + ReminderSuggestion(
                context.getString(R.string.note_reminder_suggestion_custom),
                callback = { showDatePicker(minAllowedTime, tempId) }
            )

            // Navigation requested from the sheet goes through the fragment's router and is
            // ignored when there is none.
            ReminderSuggestionSheet(context, goTo = {
                fragment.getRouter()?.navigateTo(it)
            }).show(allSuggestions, freemiumMessageHelper)
        }

    }

    /**
     * Keeps the date and zone of timestamp and replaces only the time of day, with seconds zeroed.
     */
    private fun pickTimeOnly(timestamp: ZonedDateTime, tempId: String) {
        requestNotificationPermission {
            val now = LocalTime.now().plusHours(1)
            // The picker's initial time comes from latestTime, applied to an hour from now and
            // timestamp's time of day.
            val baseTime = latestTime(now, timestamp.toLocalTime())

            TimePickerHelper.showTimePicker(context, baseTime, { hour, minutes ->
                timestamp.withTimeOfDay(LocalTime.of(hour, minutes)).withSecond(0).let {
                    dispatch(ReminderListEvent.UpdatedEvent(SingleRelativeReminder(tempId, absTimestamp = it), "custom"))
                }

            })
        }

    }

    /**
     * The pattern from patternOf is stored on the reminder and also passed as the event's second
     * argument, where the picker flows pass "custom".
     */
    private fun dispatchRelativeReminder(reminder: RelativeReminder, timestamp: ZonedDateTime, tempId: String) {
        dispatch(ReminderListEvent.UpdatedEvent(SingleRelativeReminder(
                tempId = tempId,
                pattern = patternOf(reminder),
                absTimestamp = timeOf(reminder, timestamp)
        ), patternOf(reminder)))
    }
}
