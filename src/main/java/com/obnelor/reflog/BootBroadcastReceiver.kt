/*
 * Reacts only to the boot-completed broadcast and returns early on a null context. On a background
 * coroutine it re-arms reminder alarms and, from API 23 (M) up, runs the notification resend
 * check. The create-task notification is shown on the receiving thread without waiting for that
 * coroutine.
 */
package com.obnelor.reflog

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import com.obnelor.reflog.features.reminders.ReminderUtils
import com.obnelor.reflog.notifications.CreateTaskNotifier
import com.obnelor.reflog.notifications.ResendNotifications
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class BootBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val ctx = context ?: return
        if (intent?.action == "android.intent.action.BOOT_COMPLETED") {
            GlobalScope.launch {
                ReminderUtils.setupAlarmsOnAppStart(ctx)

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ResendNotifications.checkAndSend()
                }
            }

            CreateTaskNotifier.showIfEnabled(ctx)
        }
    }
}
