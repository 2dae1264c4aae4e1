package com.obnelor.reflog.features.reminders

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import org.robolectric.RuntimeEnvironment
import com.obnelor.reflog.BootBroadcastReceiver
import com.obnelor.reflog.broadcasts.MarkDoneBroadcastReceiver
import com.obnelor.reflog.core.db.repository.DbReminderRepository
import com.obnelor.reflog.features.reminders.snooze.SnoozeActivity
import com.obnelor.reflog.notifications.ReminderItem
import com.obnelor.reflog.widgets.FlexView
import com.xiayihui.tools.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ReminderAlarmTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val alarms get() = shadowOf(context.getSystemService(AlarmManager::class.java))
    private val notifications get() = shadowOf(context.getSystemService(NotificationManager::class.java))

    @Before
    fun allowExactAlarms() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
    }

    @Test
    fun savedDailyReminderSetsAlarmThatNotifiesAndMarksDone() {
        val reminder = Editor().saveDaily("Stretch")

        // the app's start also schedules its default daily reminder: take this reminder's alarm
        val alarm = alarms.scheduledAlarms.single { shadowOf(it.operation).savedIntent.getStringExtra("reminder_id") == reminder.reminderId }
        val fired = shadowOf(alarm.operation).savedIntent
        assertEquals(reminder.reminderId, fired.getStringExtra("reminder_id"))

        ReminderAlarmReceiver().onReceive(context, fired)
        waitUntil { notifications.allNotifications.isNotEmpty() }

        val notification = notifications.allNotifications.single()
        assertEquals("Stretch", notification.extras.getString(Notification.EXTRA_TITLE))
        val titles = notification.actions.map { it.title.toString() }
        assertTrue(titles.contains(context.getString(R.string.note_mark_as_done_cta)))
        assertTrue(titles.contains(context.getString(R.string.notification_action_snooze)))

        val done = notification.actions.first { it.title.toString() == context.getString(R.string.note_mark_as_done_cta) }
        MarkDoneBroadcastReceiver().onReceive(context, shadowOf(done.actionIntent).savedIntent)

        val repository = DbReminderRepository.create()
        waitUntil { repository.getDoneActionsToday().containsKey(reminder.reminderId) }
        assertTrue(notifications.allNotifications.isEmpty())
    }

    @Test
    fun snoozeSetsAlarmAfterChosenMinutes() {
        val reminder = Editor().saveDaily("Water")
        val intent = SnoozeActivity.createIntent(context, ReminderItem(reminder.reminderId, "reminder_id", reminder.reminderId, "repeating_reminder"))
        Robolectric.buildActivity(SnoozeActivity::class.java, intent).setup()
        waitUntil { ShadowDialog.getLatestDialog() != null }

        val before = System.currentTimeMillis()
        // the first option is 10 minutes
        ShadowDialog.getLatestDialog().findViewById<FlexView>(R.id.snooze_container).getChildAt(0).performClick()

        val snoozed = alarms.scheduledAlarms.single { shadowOf(it.operation).savedIntent.getBooleanExtra("snooze", false) }
        val minutes = (snoozed.triggerAtTime - before) / 60_000.0
        assertEquals(10.0, minutes, 0.1)
        assertEquals(reminder.reminderId, shadowOf(snoozed.operation).savedIntent.getStringExtra("reminder_id"))
    }

    @Test
    fun bootRestoresAlarms() {
        val reminder = Editor().saveDaily("Read")
        ReminderAlarmScheduler.cancelAlarm(context, reminder)
        val scheduledIds = { alarms.scheduledAlarms.map { shadowOf(it.operation).savedIntent.getStringExtra("reminder_id") } }
        assertTrue(reminder.reminderId !in scheduledIds())

        BootBroadcastReceiver().onReceive(context, Intent("android.intent.action.BOOT_COMPLETED"))

        waitUntil { reminder.reminderId in scheduledIds() }
    }
}
