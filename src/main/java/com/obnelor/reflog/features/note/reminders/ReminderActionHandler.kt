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
import k.b.a.f_2
import k.b.a.h_2
import k.b.a.t

/**
 * Turns reminder actions into pickers and suggestion sheets; any other action is passed to
 * dispatch unchanged.
 */
class ReminderActionHandler(
        private val fragment: BaseFragment,
        private val featureGuard: FeatureGuard,
        private val freemiumMessageHelper: FreemiumMessageHelper,
        component: TaskReminderComponent,
        private val dispatch: (Action) -> Unit
) {
    private val context: Context = fragment.requireContext()

    init {
        // Registers itself with the component as soon as it is built.
        component.setHelper(this)
    }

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
                // Only the first reminder (totalCount 0) passes true as the check; every later one
                // passes false.
                guardPremiumFeature(action.totalCount < 1) {
                    // A new reminder gets a fresh id, while ShowReminderOptions reuses the id it
                    // carries.
                    showReminderSuggestions(action.baseTime, generateUuid(), action.option)
                }
            }
            else -> {
                dispatch(action)
            }
        }

    }

    private fun guardPremiumFeature(check: Boolean, onGranted: () -> Unit) {
        // Buying from the prompt opens the REMINDERS purchase screen, not TASK_REMINDERS.
        featureGuard.checkFeature(fragment.view, AddOnPrompt.TASK_REMINDERS, check, onAllowed = { onGranted() }, onUpgrade = {
            fragment.getRouter()?.p(PurchaseRouter.createScreen(AddOnPrompt.REMINDERS))
        })
    }

    private fun showDatePicker(start: t, tempId: String) {
        val now = start.A()
        DatePickerHelper.showDatePicker(fragment, now, f_2.c0(), { day ->
            val timestamp = start.s0(day.S())
                    .p0(day.Q())
                    .m0(day.M())

            // A rejected date ends the flow, so the user has to start over.
            if (timestamp.A() < f_2.c0()) {
                showInvalidTimeMessage()

            } else {
                val time = timestamp.C()

                TimePickerHelper.showTimePicker(context, time, { hour, minutes ->
                    val finalTime = timestamp.n0(hour)
                            .o0(minutes)
                            .r0(0)

                    // Checked again after the time is picked, because a valid date can still get a
                    // time that is already past.
                    if (finalTime < t.P()) {
                        showInvalidTimeMessage()

                    } else {
                        dispatch(ReminderListEvent.UpdatedEvent(SingleRelativeReminder(tempId, absTimestamp = finalTime), "custom"))
                    }
                })

            }
        })

    }

    private fun requestNotificationPermission(onGranted: () -> Unit) {
        NotificationChannelManager.runWithChannelCheck(context, "task_reminders", onGranted)
    }

    private fun showDayPicker(timestamp: t, tempId: String) {
        val start = timestamp.A()

        // The date picker opens only after the "task_reminders" channel check calls onGranted.
        requestNotificationPermission {
            DatePickerHelper.showDatePicker(fragment, start, f_2.c0(), { day ->
                val updated = timestamp.s0(day.S())
                        .p0(day.Q())
                        .m0(day.M())
                        .r0(0)

                val today = f_2.c0()
                val oneHourLater = h_2.F().P(1)

                when {
                    day < today -> {
                        showInvalidTimeMessage()
                    }
                    // This compares the time from the incoming timestamp, not a newly picked one,
                    // against an hour from now. When it is earlier, the user is asked for a time.
                    day == today && timestamp.C() < oneHourLater -> {
                        pickTimeOnly(updated, tempId)
                    }
                    else -> {
                        // Keeps the incoming time of day on the newly picked date.
                        dispatch(ReminderListEvent.UpdatedEvent(SingleRelativeReminder(tempId, absTimestamp = updated), "custom"))
                    }
                }

            })

        }

    }

    private fun showInvalidTimeMessage() {
        val root = fragment.view
        // If the fragment has no view, the message is silently dropped.
        if (root != null) {
            root.showSnackbarRes(R.string.note_invalid_reminder_time_message, 0)
        }
    }

    private fun showReminderSuggestions(timestamp: t, tempId: String, option: ReminderType) {
        val now = t.P()
        // Custom reminders start an hour from now, or a day from now when that hour falls on another date.
        var minAllowedTime = if (now.a0(1).A().daysBetween(now.A()) != 0L) now.b0(1) else now.a0(1)
        // A timestamp later than the computed minimum becomes the minimum instead.
        minAllowedTime = maxOf(minAllowedTime, timestamp)

        if (option == ReminderType.CUSTOM) {
            showDatePicker(minAllowedTime, tempId)

        } else {
            val options = mutableListOf<RelativeReminder>()

            // Offsets are in minutes, so 4 * 60 is 240.
            if (option.value >= ReminderType.RELATIVE.value) {
                options.addAll(listOf(
                        RelativeReminder(RelativeTime.BEFORE, 0),
                        RelativeReminder(RelativeTime.BEFORE, 15),
                        RelativeReminder(RelativeTime.BEFORE, 60),
                        RelativeReminder(RelativeTime.BEFORE, 4 * 60)
                ))
            }

            // Each type at this level or above also gets everything added by the levels below it.
            if (option.value >= ReminderType.ABS_DAY.value) {
                options.addAll(listOf(
                        RelativeReminder(RelativeTime.ON_THE_DAY, 9 * 60),
                        RelativeReminder(RelativeTime.ON_THE_DAY, 13 * 60),
                        RelativeReminder(RelativeTime.ON_THE_DAY, 16 * 60)
                ))
            }

            val suggestions = options
                    .filter {
                        // Suggestions already in the past are dropped. If every one is dropped,
                        // the sheet shows only the custom entry.
                        timeOf(it, timestamp) > now
                    }
                    .map {
                        val label = labelOf(it, context, timestamp, true)

                        ReminderSuggestion(
                                label = label,
                                callback = { dispatchRelativeReminder(it, timestamp, tempId) }
                        )
                    }

            // The custom entry is always present and always last.
            val allSuggestions = suggestions + ReminderSuggestion(
                context.getString(R.string.note_reminder_suggestion_custom),
                callback = { showDatePicker(minAllowedTime, tempId) }
            )

            ReminderSuggestionSheet(context, onSelect = {
                fragment.getRouter()?.p(it)
            }).show(allSuggestions, freemiumMessageHelper)
        }

    }

    private fun pickTimeOnly(timestamp: t, tempId: String) {
        requestNotificationPermission {
            val now = h_2.F().P(1)
            // Starts at the later of the two times; the chosen time is not checked against now
            // here.
            val baseTime = latestTime(now, timestamp.C())

            TimePickerHelper.showTimePicker(context, baseTime, { hour, minutes ->
                timestamp.withTimeOfDay(h_2.H(hour, minutes)).r0(0).let {
                    dispatch(ReminderListEvent.UpdatedEvent(SingleRelativeReminder(tempId, absTimestamp = it), "custom"))
                }

            })
        }

    }

    private fun dispatchRelativeReminder(reminder: RelativeReminder, timestamp: t, tempId: String) {
        // The pattern is both the relative value and the event tag; the picker paths tag "custom".
        dispatch(ReminderListEvent.UpdatedEvent(SingleRelativeReminder(
                id = tempId,
                relative = patternOf(reminder),
                absTimestamp = timeOf(reminder, timestamp)
        ), patternOf(reminder)))
    }
}
