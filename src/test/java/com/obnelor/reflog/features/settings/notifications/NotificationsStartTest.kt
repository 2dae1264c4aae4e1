package com.obnelor.reflog.features.settings.notifications

import android.app.AlarmManager
import com.obnelor.reflog.BootBroadcastReceiver
import android.app.NotificationManager
import android.content.Intent
import android.widget.CompoundButton
import com.obnelor.reflog.features.reminders.ReminderAlarmReceiver
import com.obnelor.reflog.notifications.NotificationRepository
import com.obnelor.reflog.start.startApp
import com.obnelor.reflog.start.topFragment
import com.obnelor.reflog.start.waitFor
import com.xiayihui.tools.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager

@RunWith(RobolectricTestRunner::class)
class NotificationsStartTest {

    @Test
    fun turningTheSnoozeButtonOffLeavesItOutOfTheReminder() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        val activity = startApp("taskito://settings/notifications").get()
        val snooze = waitFor { (activity.topFragment() as? CustomizeNotificationsFragment)?.view?.findViewById<CompoundButton>(R.id.snooze_option)?.takeIf { it.isChecked } }
        snooze.performClick()
        waitFor { true.takeIf { !NotificationRepository(activity).isSnoozeEnabled() } }

        // the app's default daily reminder, scheduled again as after a reboot: let it fire
        BootBroadcastReceiver().onReceive(activity, Intent("android.intent.action.BOOT_COMPLETED"))
        val alarms = shadowOf(activity.getSystemService(AlarmManager::class.java))
        val alarm = waitFor { alarms.scheduledAlarms.firstOrNull { shadowOf(it.operation).savedIntent.hasExtra("reminder_id") } }
        ReminderAlarmReceiver().onReceive(activity, shadowOf(alarm.operation).savedIntent)

        val notifications = shadowOf(activity.getSystemService(NotificationManager::class.java))
        val notification = waitFor { notifications.allNotifications.firstOrNull() }
        val actions = notification.actions.orEmpty().map { it.title.toString() }
        assertTrue(actions.isNotEmpty())
        assertFalse(activity.getString(R.string.notification_action_snooze) in actions)
    }
}
