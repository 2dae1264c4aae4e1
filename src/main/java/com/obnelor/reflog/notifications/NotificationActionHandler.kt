/*
 * Turns a ReminderListState into a system notification and takes it down again. showNotification
 * attaches pending intents for the content tap and the done, snooze and dismiss actions. Each
 * action intent carries the same id, tag and item-id extras. It then posts the notification and
 * records the item id in NotificationRepository under its tag. When the dismiss action or a swipe
 * reaches NotificationDismissBroadcastReceiver, handle(context, extras) reads those extras back
 * and cancelNotification clears both the system notification and the stored id. Posting or
 * cancelling without the matching addId or removeId leaves the stored ids out of step with what is
 * on screen.
 */
package com.obnelor.reflog.notifications

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.ui.util.textToString
import com.obnelor.reflog.MainActivity
import com.obnelor.reflog.broadcasts.MarkDoneUtils
import com.obnelor.reflog.features.note.NoteRoute
import com.obnelor.reflog.features.reminders.notification.FullScreenNotificationIntents
import com.obnelor.reflog.features.reminders.snooze.SnoozeActivity
import com.xiayihui.tools.R

/**
 * Posts notifications with their actions, and takes them down again when an action was used or
 * the notification was dismissed. Every action intent carries the notification's id, tag and item
 * id (putNotificationInfo), which is what cancels it afterwards.
 */
object NotificationActionHandler {

    /**
     * Writer and reader both use these keys, and intents already handed to the system keep the old
     * names, so renaming one breaks the actions of notifications already posted.
     */
    private const val KEY_NOTIFICATION_ID = "notification_id"
    private const val KEY_NOTIFICATION_TAG = "notification_tag"
    private const val KEY_NOTIFICATION_ITEM = "notification_item_id"

    /**
     * A null tag or item id is written as a null extra, and readNotificationInfo then returns null
     * in that slot.
     */
    fun putNotificationInfo(intent: Intent, id: Int, tag: String?, itemId: String?) {
        intent.putExtra(KEY_NOTIFICATION_ID, id)
        intent.putExtra(KEY_NOTIFICATION_TAG, tag)
        intent.putExtra(KEY_NOTIFICATION_ITEM, itemId)
    }

    /**
     * (id, tag, item id), or null when the bundle carries no notification id.
     */
    fun readNotificationInfo(bundle: Bundle): Triple<Int, String?, String?>? {
        // getInt gives 0 for a missing key, which could not be told apart from a real id 0, so a
        // missing key is checked for first.
        if (!bundle.containsKey(KEY_NOTIFICATION_ID)) {
            return null
        }
        return Triple(
            bundle.getInt(KEY_NOTIFICATION_ID),
            bundle.getString(KEY_NOTIFICATION_TAG),
            bundle.getString(KEY_NOTIFICATION_ITEM)
        )
    }

    /**
     * The dismiss receiver reads the same extras as the other actions.
     */
    fun putDismissExtras(intent: Intent, requestCode: Int, tag: String, extra: String?) {
        // The requestCode passed here is the notification id (showNotification passes
        // notification.id), not the PendingIntent request code.
        putNotificationInfo(intent, requestCode, tag, extra)
    }

    /**
     * An action from a notification (done, dismiss) was used: the notification goes away.
     */
    fun handle(context: Context, extras: Bundle) {
        // A bundle without the id extra does nothing.
        readNotificationInfo(extras)?.let {
            cancelNotification(context, CancelNotificationItem(it.first, it.second, it.third))
        }
    }

    /**
     * Posts the notification.
     */
    fun handle(context: Context, notification: ReminderListState) {
        showNotification(context, notification)
    }

    /**
     * Removes the notification and forgets its stored id, so it is not posted again on restart.
     */
    fun cancelNotification(context: Context, item: CancelNotificationItem) {
        // The system matches tag and id together, so a notification with the same id under another
        // tag stays.
        NotificationManagerCompat.from(context).cancel(item.tag, item.id)
        val tag = item.tag
        val itemId = item.itemId
        // If the tag or item id extra is missing, the notification is still cancelled but the
        // stored ids are left as they are.
        if (tag != null && itemId != null) {
            NotificationRepository.getInstance().removeId(tag, itemId)
        }
    }

    fun showNotification(context: Context, notification: ReminderListState) {
        // A pinned notification is ongoing and not auto-cancelled, so tapping it leaves it up. A
        // smallIcon of 0 means the default bell icon.
        val builder = NotificationCompat.Builder(context, notification.channelId)
            .setSmallIcon(if (notification.smallIcon != 0) notification.smallIcon else R.drawable.ic_notifications_active_black_24dp)
            .setContentTitle(notification.title.textToString(context))
            .setContentText(notification.description.textToString(context))
            .setStyle(NotificationCompat.BigTextStyle().bigText(notification.description.textToString(context)))
            .setContentIntent(contentIntent(context, notification))
            .setAutoCancel(!notification.ongoing)
            .setOngoing(notification.ongoing)
            .setOnlyAlertOnce(!notification.alert)
            .setCategory(NotificationCompat.CATEGORY_REMINDER)
            .setPriority(NotificationCompat.PRIORITY_HIGH)

        notification.summary?.let { builder.setSubText(it.textToString(context)) }

        // A re-post (alert false) is both silent and alert-once, so it does not sound again.
        if (!notification.alert) {
            builder.setSilent(true)
        }

        notification.doneAction?.let {
            val intent = MarkDoneUtils.createIntent(context, it.itemId, false, it.itemKey)
            putNotificationInfo(intent, notification.id, notification.tag, notification.itemId)
            // Request code action 1 is for done. For id 5 the codes are 155 (content), 156 (done),
            // 157 (snooze) and 158 (dismiss).
            val pendingIntent = PendingIntent.getBroadcast(context, requestCode(notification, 1), intent, flags())
            builder.addAction(R.drawable.ic_done_single_white_18dp, context.getString(R.string.note_mark_as_done_cta), pendingIntent)
        }

        notification.snooze?.let {
            val intent = SnoozeActivity.createIntent(context, it)
            // CLEAR_TASK starts the snooze screen on a fresh task rather than on top of the app's
            // existing one.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            putNotificationInfo(intent, notification.id, notification.tag, notification.itemId)
            val pendingIntent = PendingIntent.getActivity(context, requestCode(notification, 2), intent, flags())
            builder.addAction(R.drawable.ic_snooze_black_18dp, context.getString(R.string.notification_action_snooze), pendingIntent)
        }

        // The dismiss intent is always built because it also serves as the delete intent. A swipe
        // reaches the receiver even when dismissible is false and the button is left out.
        val dismissIntent = Intent(context, NotificationDismissBroadcastReceiver::class.java)
        putDismissExtras(dismissIntent, notification.id, notification.tag, notification.itemId)
        val dismissPendingIntent = PendingIntent.getBroadcast(context, requestCode(notification, 3), dismissIntent, flags())
        if (notification.dismissible) {
            builder.addAction(R.drawable.ic_bell_off_black_18dp, context.getString(R.string.notification_action_dismiss), dismissPendingIntent)
        }
        builder.setDeleteIntent(dismissPendingIntent)

        if (notification.fullScreen) {
            builder.setFullScreenIntent(FullScreenNotificationIntents.createPendingIntent(context, notification), true)
        }

        // Posting again with the same tag and id replaces the earlier notification. The id is
        // stored after posting so that a restart can re-post it.
        NotificationManagerCompat.from(context).notify(notification.tag, notification.id, builder.build())
        NotificationRepository.getInstance().addId(notification.tag, notification.itemId)
    }

    /**
     * Task reminders open their task; everything else opens the app.
     */
    private fun contentIntent(context: Context, notification: ReminderListState): PendingIntent {
        // Only task reminders that have an entity id open their note; any other notification opens
        // the app's default screen.
        val intent = if (notification.tag == "task_reminders" && notification.entityId.isNotBlank()) {
            MainActivity.intentFor(context, NoteRoute(notification.entityId))
        } else {
            MainActivity.intentFor(context, null)
        }
        return PendingIntent.getActivity(context, requestCode(notification, 0), intent, flags())
    }

    /**
     * One request code per notification and action, so the actions of different notifications do
     * not replace each other's extras.
     */
    private fun requestCode(notification: ReminderListState, action: Int): Int = notification.id * 31 + action

    /**
     * FLAG_UPDATE_CURRENT makes a re-post with the same request code replace the extras of the
     * existing pending intent. FLAG_IMMUTABLE stops the receiving side from changing them.
     */
    private fun flags(): Int = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
}
