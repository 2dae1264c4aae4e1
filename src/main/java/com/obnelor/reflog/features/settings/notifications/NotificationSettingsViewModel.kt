/*
 * Mirrors the notification settings kept in the repository into screen state. Every action first
 * writes its change to the repository, then rebuilds the whole state by reading everything back.
 * The screen therefore shows what was stored, not what was sent. Three channels are read by fixed
 * ids, along with the snooze and quick-add switches.
 */
package com.obnelor.reflog.features.settings.notifications

import com.obnelor.reflog.ReflogApp
import com.obnelor.reflog.base.StateViewModel
import com.obnelor.reflog.base.actions.Action
import com.obnelor.reflog.notifications.CreateTaskNotifier
import com.obnelor.reflog.notifications.NotificationRepository
import com.obnelor.reflog.sound.ReminderSound

/**
 * One notification channel's options as the settings screen shows them. sound null is the
 * channel's own sound.
 */
data class NotificationOption(
    val channelId: String,
    val pinned: Boolean,
    val done: Boolean,
    val fullscreen: Boolean,
    val sound: ReminderSound?
)

/**
 * These defaults show only until the first load, which replaces every field with repository
 * values.
 */
data class ScreenState(
    val isLoaded: Boolean = false,
    val reminder: NotificationOption = NotificationOption("reminders", false, true, true, null),
    val taskReminder: NotificationOption = NotificationOption("task_reminders", false, true, true, null),
    val pinNote: NotificationOption = NotificationOption("pinned_notes", false, true, false, null),
    val snoozeEnabled: Boolean = true,
    val createTaskEnabled: Boolean = false
)

/**
 * Reads and writes the per-channel notification options and the snooze and quick-add switches.
 */
class NotificationSettingsViewModel(private val repository: NotificationRepository) : StateViewModel<ScreenState>(ScreenState()) {

    override fun handleAction(action: Action) {
        when (action) {
            is NotificationEvent.Refresh -> load()
            is NotificationEvent.UpdateOption -> {
                val option = action.option
                // All four fields of the option are written, even unchanged ones, so one action
                // carries a channel's whole setup.
                repository.setPinned(option.channelId, option.pinned)
                repository.setDoneEnabled(option.channelId, option.done)
                repository.setFullscreenEnabled(option.channelId, option.fullscreen)
                repository.setSound(option.channelId, option.sound)
                load()
            }
            is NotificationEvent.UpdateQuickAdd -> {
                repository.setCreateTaskEnabled(action.activated)
                // The quick-add notification is shown or removed right away to match the new
                // switch value.
                if (action.activated) CreateTaskNotifier.showIfEnabled(ReflogApp.getInstance())
                else CreateTaskNotifier.cancelNotification(ReflogApp.getInstance())
                load()
            }
            is NotificationEvent.UpdateSnooze -> {
                repository.setSnoozeEnabled(action.activated)
                load()
            }
        }
    }

    /**
     * Builds one channel's option from four separate repository reads keyed by the channel id.
     */
    private fun option(channelId: String): NotificationOption = NotificationOption(
        channelId = channelId,
        pinned = repository.isPinned(channelId),
        done = repository.isDoneEnabled(channelId),
        fullscreen = repository.isFullscreenEnabled(channelId),
        sound = repository.findSound(channelId)
    )

    /**
     * Posts a fresh state rather than a copy, so isLoaded turns true and nothing from the earlier
     * state survives.
     */
    private fun load() {
        postState(ScreenState(
            isLoaded = true,
            reminder = option("reminders"),
            taskReminder = option("task_reminders"),
            pinNote = option("pinned_notes"),
            snoozeEnabled = repository.isSnoozeEnabled(),
            createTaskEnabled = repository.isCreateTaskEnabled()
        ))
    }
}
