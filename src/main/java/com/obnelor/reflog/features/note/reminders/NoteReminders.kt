/*
 * Turns reminders edited on a note into stored reminders, and applies add and remove actions to an
 * in-memory map of reminders keyed by temporary id. buildReminder resolves a
 * SingleRelativeReminder against the board item's date and time, reusing an existing stored
 * reminder when one is given. applyAction returns a new map and has side effects: it cancels any
 * scheduling under the reminder's tempId, reports analytics, and raises an undo event when the
 * reminder is a duplicate. createTaskReminder seeds a new task with the user's default reminder
 * setting. keyById re-keys a map so that each key equals its entry's tempId, which is the key
 * applyAction adds and removes by.
 */
package com.obnelor.reflog.features.note.reminders

import app.ui.util.emptyAsNull
import app.ui.util.resourceText
import com.obnelor.reflog.analytics.Analytics
import com.obnelor.reflog.analytics.AnalyticsEvent2
import com.obnelor.reflog.base.events.TransientEvent
import com.obnelor.reflog.base.events.common.UndoEvent
import com.obnelor.reflog.datetime.generateUuid
import com.obnelor.reflog.datetime.minutesBetween
import com.obnelor.reflog.features.board.BoardItem
import com.obnelor.reflog.features.note.NoteType
import com.obnelor.reflog.features.reminders.ParentType
import com.obnelor.reflog.features.reminders.SingleReminder2
import com.obnelor.reflog.features.reminders.relative.RelativeReminder
import com.obnelor.reflog.features.reminders.relative.RelativeReminderParser
import com.obnelor.reflog.features.reminders.relative.RelativeTime
import com.obnelor.reflog.features.reminders.scheduling.ReminderCancelHelper
import com.obnelor.reflog.settings.SharedPreferencesSettings
import com.xiayihui.tools.R
import org.threeten.bp.ZonedDateTime

object NoteReminders {

    /**
     * Copying keeps every other field of the existing reminder and replaces only the timestamp and
     * pattern. Without an existing reminder, a new one is made with ParentType.TASK.
     */
    private fun createDefaultReminder(remindOn: SingleReminder2?, t: ZonedDateTime, pattern: String?): SingleReminder2 {
        return if (remindOn != null) {
            remindOn.copy(timestamp = t, relativeTime = pattern)
        } else {
            SingleReminder2.createNew(t, ParentType.TASK, pattern)
        }
    }

    fun buildReminder(reminder: SingleRelativeReminder, remindOn: SingleReminder2?, item: BoardItem?): SingleReminder2? {
        // With no item and no pattern, the absolute timestamp is used as it is, so no parsing is
        // needed.
        if (item == null && reminder.pattern == null) {
            return createDefaultReminder(remindOn, reminder.absTimestamp, null)
        }

        // A null result makes the relation below null, which falls into the else branch, so the
        // reminder is allowed.
        val pattern = RelativeReminder.parse(reminder.pattern)

        // A relative reminder needs the date it is relative to.
        val canAdd = when (pattern?.relation) {
            // BEFORE needs the item's time, while ON_THE_DAY needs only its date.
            RelativeTime.BEFORE -> item?.time != null
            RelativeTime.ON_THE_DAY -> item?.date != null
            else -> true
        }

        if (!canAdd) {
            return null
        }

        // A null item or a null dateTime yields null even when canAdd is true. For example, a null
        // item with a pattern is rejected either by the check above or here.
        return item?.dateTime?.let {
            createDefaultReminder(remindOn, reminder.getTime(it), reminder.pattern)
        }
    }

    /**
     * The original keys are discarded and each value gets a fresh uuid. That uuid is written into
     * tempId as well, so a key always equals its entry's tempId.
     */
    fun keyById(reminders: Map<String, SingleRelativeReminder>): Map<String, SingleRelativeReminder> {
        return reminders.values.map {
            val id = generateUuid()
            id to it.copy(tempId = id)
        }.toMap()
    }

    /**
     * Returns null if the note is not a task, there is no task reference, the default-reminder
     * setting is missing or empty, or the parser cannot resolve a time against the task.
     */
    fun createTaskReminder(type: NoteType, taskRef: BoardItem?): SingleRelativeReminder? {
        if (taskRef == null || type != NoteType.TASK) {
            return null
        }
        val defaultReminder = SharedPreferencesSettings.getInstance().getDefaultReminder() ?: return null
        val defaultReminderText = defaultReminder.emptyAsNull() ?: return null

        val time = RelativeReminderParser.parseReminderTime(defaultReminderText, taskRef) ?: return null
        return SingleRelativeReminder(
            tempId = generateUuid(),
            pattern = defaultReminderText,
            absTimestamp = time
        )
    }

    fun applyAction(reminders: Map<String, SingleRelativeReminder>, action: ReminderListEvent, item: BoardItem?, dispatchEvent: (TransientEvent) -> Unit): Map<String, SingleRelativeReminder> {
        return when (action) {
            is ReminderListEvent.UpdatedEvent -> {
                val newReminder = action.reminder
                // A duplicate, as decided by isSameReminder, leaves the map unchanged and only
                // dispatches an undo event with the "already exists" message.
                val alreadyExists = reminders.values.find {
                    isSameReminder(it, newReminder)
                } != null

                if (alreadyExists) {
                    dispatchEvent(UndoEvent(resourceText(R.string.note_reminder_already_exists)))
                    reminders
                } else {
                    // Cancelling by tempId first means a reminder replaced under the same key does
                    // not keep its earlier scheduling. plus then overwrites any entry with that
                    // key.
                    ReminderCancelHelper.cancel(newReminder.tempId)
                    reminders.plus(newReminder.tempId to newReminder).also {
                        // minutes is null when there is no item or dateTime. A null pattern is
                        // reported as the literal string "null".
                        val minutes = item?.dateTime?.minutesBetween(action.reminder.absTimestamp)
                        Analytics.track(
                            AnalyticsEvent2.AppUpdateTracker.trackReminderUpdated(
                                action.source, action.reminder.pattern ?: "null", minutes
                            )
                        )
                    }
                }
            }
            is ReminderListEvent.Removed -> {
                // Removing a key that is not present returns an equal map, but the cancel and the
                // analytics event still run.
                reminders.minus(action.reminder.tempId).also {
                    ReminderCancelHelper.cancel(action.reminder.tempId)
                    Analytics.track(AnalyticsEvent2.AppUpdateTracker.trackReminderRemoved())
                }
            }
        }
    }
}
