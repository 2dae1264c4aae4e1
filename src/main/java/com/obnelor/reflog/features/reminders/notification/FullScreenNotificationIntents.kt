/*
 * Builds the intent and pending intent that open FullScreenNotificationActivity for one reminder.
 * createIntent flattens a ReminderListState into extras under the keys the activity reads, and
 * hands snooze, mark-done and notification info to their own helpers. createPendingIntent wraps
 * that intent for use by a notification.
 */
package com.obnelor.reflog.features.reminders.notification

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import app.ui.util.textToString
import com.obnelor.reflog.broadcasts.MarkDoneUtils
import com.obnelor.reflog.features.reminders.snooze.SnoozeActivity
import com.obnelor.reflog.notifications.NotificationActionHandler
import com.obnelor.reflog.notifications.ReminderListState

object FullScreenNotificationIntents {
    fun createIntent(context: Context, notification: ReminderListState): Intent {
        return Intent(context, FullScreenNotificationActivity::class.java).apply {
            // Text is resolved to plain strings with the given context. A null summary becomes an
            // empty string, which the activity hides.
            putExtra("e_summary", notification.summary?.textToString(context).orEmpty())
            putExtra("e_title", notification.title.textToString(context))
            putExtra("e_description", notification.description.textToString(context))
            putExtra("e_tag", notification.tag)

            putExtra("e_entity_id", notification.entityId)

            // Snooze and mark-done extras are added only when present. Without them the activity
            // hides the matching options.
            notification.snooze?.let {
                SnoozeActivity.putItemExtras(this, it)
            }

            notification.doneAction?.let {
                MarkDoneUtils.putExtras(this, it.itemId, false, it.itemKey)
            }

            putExtra("e_dismiss", notification.dismissible)

            // Required, because the activity refuses to show anything without this notification
            // info.
            NotificationActionHandler.putNotificationInfo(this, notification.id, notification.tag, notification.itemId)
        }
    }

    fun createPendingIntent(context: Context, notification: ReminderListState): PendingIntent {
        val intent = createIntent(context, notification)
        // Using notification.id as the request code keeps pending intents for different
        // notifications apart. FLAG_UPDATE_CURRENT replaces the extras of an existing one with the
        // same id.
        val pendingIntent = PendingIntent.getActivity(context, notification.id, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        return pendingIntent
    }
}
