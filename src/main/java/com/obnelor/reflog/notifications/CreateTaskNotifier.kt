package com.obnelor.reflog.notifications

import android.content.Context
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.obnelor.reflog.features.appwidgets.WidgetPendingIntents
import com.xiayihui.tools.R

internal object CreateTaskNotifier {

    private fun showNotification(context: Context) {
        // Ongoing, not auto-cancelled and silent, so it stays until removed explicitly;
        // "create_task" names the channel here.
        val builder = NotificationCompat.Builder(context, "create_task")
            .setSmallIcon(R.drawable.ic_plus_round_black_24dp)
            .setContentTitle(context.getString(R.string.create_task_screen_title))
            .setContentIntent(
                WidgetPendingIntents.instance.getMainActivityPendingIntent(context, 48, disableCaching = false)
            )
            .setCustomContentView(buildRemoteViews(context))
            .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
            .setNotificationSilent()
            .setAutoCancel(false)
            .setOngoing(true)
            .setOnlyAlertOnce(true)

        // Tag "create_task" with id 1308 must match cancelNotification and the dismiss intent, or
        // those will not remove this notification.
        NotificationManagerCompat.from(context).notify("create_task", 1308, builder.build())
    }

    private fun buildRemoteViews(context: Context): RemoteViews {
        val packageName = context.packageName
        val remoteView = RemoteViews(packageName, R.layout.create_task_notification_remote_view_layout)

        // Uses request code 48, the same as the content intent, so tapping the body or the add
        // button opens the main activity.
        remoteView.setOnClickPendingIntent(
            R.id.add_task,
            WidgetPendingIntents.instance.getMainActivityPendingIntent(context, 48, disableCaching = false)
        )

        // Dismiss intent targets the same id and tag that notify used.
        remoteView.setOnClickPendingIntent(
            R.id.remove,
            WidgetPendingIntents.instance.getDismissPendingIntent(context, 1308, "create_task", null)
        )

        return remoteView
    }

    fun cancelNotification(context: Context) {
        val notificationManagerCompat = NotificationManagerCompat.from(context)
        notificationManagerCompat.cancel("create_task", 1308)
    }

    fun showIfEnabled(context: Context) {
        // When disabled nothing is posted, but an already shown notification is not cancelled
        // here.
        if (!NotificationRepository.instance.isCreateTaskEnabled()) {
            return
        }

        showNotification(context)
    }
}
