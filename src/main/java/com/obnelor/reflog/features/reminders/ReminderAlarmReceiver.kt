/*
 * Handles reminder alarm broadcasts by reading the intent extras and taking one of three paths. An
 * Int "reminder_id" is treated as legacy and its alarm is cancelled. A String "reminder_id" shows
 * the repeating reminder notification with the "snooze" flag. A "single_reminder_id" shows a
 * one-off reminder on the IO context. Notification work runs in coroutines launched on
 * GlobalScope, so onReceive returns without waiting for it.
 */
package com.obnelor.reflog.features.reminders

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.obnelor.reflog.datetime.logDebug
import com.obnelor.reflog.datetime.logInfo
import com.obnelor.reflog.datetime.withIo
import com.obnelor.reflog.notifications.NotificationHelper
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ReminderAlarmReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null || intent == null) {
            return
        }

        val extras = intent.extras ?: return

        if (extras.containsKey("reminder_id")) {
            extras.get("reminder_id").let {
                // Legacy alarms stored the id as an Int; they are cancelled by id rather than
                // shown, and handling stops here.
                if (it is Int) {
                    logDebug {
                        "Legacy reminder id found. $it"
                    }
                    ReminderAlarmScheduler.cancelAlarmById(context, it, "legacy")
                    return
                }
            }
        }

        val snooze = extras.getBoolean("snooze", false)
        val reminderId = extras.getString("reminder_id", "")
        if (reminderId.isNotEmpty()) {
            GlobalScope.launch {
                NotificationHelper.showReminder(context, reminderId, snooze, cta = true, replace = true)
            }
            return
        }

        val singleReminderId = extras.getString("single_reminder_id", "")
        if (singleReminderId.isNotEmpty()) {
            GlobalScope.launch {
                withIo {
                    NotificationHelper.showSingleReminder(context, singleReminderId)
                }
            }
            return
        }

        logInfo {
            "No reminder id found"
        }
    }
}
