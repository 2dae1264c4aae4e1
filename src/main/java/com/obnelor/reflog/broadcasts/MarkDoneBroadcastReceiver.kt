/*
 * Receives broadcasts built by MarkDoneUtils.createIntent. When the context, intent and extras are
 * all present, it passes the extras to the notification action handler, then to
 * markDoneFromExtras.
 */
package com.obnelor.reflog.broadcasts

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.obnelor.reflog.notifications.NotificationActionHandler
import com.obnelor.reflog.utils.logDebug

class MarkDoneBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        logDebug { "onReceive" }
        if (context != null && intent != null) {
            val extras = intent.extras ?: return
            NotificationActionHandler.handle(context, extras)
            MarkDoneUtils.markDoneFromExtras(extras)
        }
    }
}
