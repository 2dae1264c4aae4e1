package com.obnelor.reflog.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * A notification was dismissed (its dismiss action, or swiped away): it is cancelled and its id
 * forgotten.
 */
class NotificationDismissBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val extras = intent?.extras ?: return
        if (context != null) {
            NotificationActionHandler.handle(context, extras)
        }
    }
}
