package com.obnelor.reflog.features.reminders.relative

import com.obnelor.reflog.base.BaseFragment
import com.obnelor.reflog.base.actions.Action
import com.obnelor.reflog.datetime.withTimeOfDay
import com.obnelor.reflog.features.note.reminders2.ReminderSuggestion
import com.obnelor.reflog.features.note.reminders2.ReminderSuggestionSheet
import com.obnelor.reflog.features.purchases.AddOnPrompt
import com.obnelor.reflog.features.purchases.FeatureGuard
import com.obnelor.reflog.features.purchases.FreemiumMessageHelper
import com.obnelor.reflog.features.purchases.PurchaseRouter
import com.obnelor.reflog.features.task.repeating.reminder.CustomReminderSheet
import com.xiayihui.tools.R
import org.threeten.bp.LocalTime
import org.threeten.bp.ZonedDateTime

/**
 * Routes reminder UI actions. Add and update open a preset sheet, and every other action goes
 * straight to dispatch. It registers itself with the component as soon as it is built.
 */
class RelativeRemindersHelper(
    private val fragment: BaseFragment,
    private val featureGuard: FeatureGuard,
    private val freemiumMessageHelper: FreemiumMessageHelper,
    component: RelativeRemindersComponent,
    private val dispatch: (Action) -> Unit
    ) {

    private val context = fragment.requireContext()

    init {
        component.helper = this
    }

    /**
     * A null old reminder means the pick is new, so it becomes an add. Otherwise it replaces the
     * old reminder.
     */
    private fun dispatchReminderChange(oldReminder: RelativeReminder?, newReminder: RelativeReminder) {
        if (oldReminder == null) {
            dispatch(ReminderAction.ReminderAdd(newReminder))
        } else {
            dispatch(ReminderAction.ReminderUpdate(oldReminder, newReminder))
        }
    }

    /**
     * canAddReminder decides whether onAllow runs. When blocked, the purchase screen is pushed
     * instead.
     */
    private fun guardFeature(canAddReminder: Boolean, onAllow: () -> Unit) {
        featureGuard.guard(
            fragment = fragment,
            addOn = AddOnPrompt.TASK_REMINDERS,
            condition = canAddReminder,
            onAllow = { onAllow() },
            onBlock = {
                fragment.router()?.pushTo(PurchaseRouter.createScreen(AddOnPrompt.REMINDERS))
            }
        )
    }


    private fun showPresets(oldReminder: RelativeReminder?, baseTime: LocalTime) {
        // Offsets are written as hours times 60 (for example 4 * 60L = 240). BEFORE counts back
        // from the base time, and ON_THE_DAY entries use 9, 13 and 16.
        val defaultReminders = listOf(
                RelativeReminder(RelativeTime.BEFORE, 0L),
                RelativeReminder(RelativeTime.BEFORE, 15L),
                RelativeReminder(RelativeTime.BEFORE, 1 * 60L),
                RelativeReminder(RelativeTime.BEFORE, 4 * 60L),
                RelativeReminder(RelativeTime.ON_THE_DAY, 9 * 60L),
                RelativeReminder(RelativeTime.ON_THE_DAY, 13 * 60L),
                RelativeReminder(RelativeTime.ON_THE_DAY, 16 * 60L))

        val suggestions = mutableListOf<ReminderSuggestion>()

        // The custom entry is listed first, and its sheet is prefilled with the old reminder when
        // editing.
        suggestions.add(
                ReminderSuggestion(
                        text = context.getString(R.string.generic_custom),
                        iconRes = R.drawable.ic_settings_black_24dp,
                        callback = { CustomReminderSheet(context, onSave = { reminder -> dispatchReminderChange(oldReminder, reminder) }).show(oldReminder) }))

        val now = ZonedDateTime.now()
        // Today's date at the base time gives toPhrase a concrete moment to label each
        // preset against.
        val dateTime = withTimeOfDay(now, baseTime)

        suggestions.addAll(
                defaultReminders.map {
                    ReminderSuggestion(
                            text = it.toPhrase(context, dateTime),
                            callback = { dispatchReminderChange(oldReminder, it) })
                })

        ReminderSuggestionSheet(context, onBackPress = { screen -> fragment.router()?.pushTo(screen) }).show(suggestions, freemiumMessageHelper)
    }

    fun handleAction(action: Action) {
        when (action) {
            is RelativeReminderAction.AddReminder -> {
                // The condition is true only while no reminder exists (totalReminders < 1). With
                // one or more reminders, the outcome is left to featureGuard.
                guardFeature(action.totalReminders < 1) {
                    showPresets(null, action.baseTime)
                }
            }
            is RelativeReminderAction.UpdateReminder -> showPresets(action.reminder, action.baseTime)
            else -> dispatch(action)
        }
    }
}
