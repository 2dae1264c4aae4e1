/*
 * Tests the notification settings against Robolectric's alarm and notification shadows. The snooze
 * test turns the option off and reschedules reminders through the boot receiver. It then fires the
 * reminder alarm by hand and inspects the actions of the posted notification. The quick-add test
 * switches an option on and off and watches its notification on the "create_task" channel appear
 * and go. The pinned test saves a pinned task, sends its done action, then checks the stored
 * status and that the pinned notification is gone.
 */
package com.obnelor.reflog.features.settings.notifications

import android.app.AlarmManager
import com.obnelor.reflog.BootBroadcastReceiver
import android.app.NotificationManager
import android.content.Intent
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import com.obnelor.reflog.core.db.repository.DbNoteRepository
import com.obnelor.reflog.features.note.NoteFragment
import com.obnelor.reflog.features.note.NoteStatus
import com.obnelor.reflog.features.reminders.ReminderAlarmReceiver
import com.obnelor.reflog.notifications.NotificationRepository
import com.obnelor.reflog.start.clickText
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
        // Allows exact alarms on the shadow alarm manager before any reminder is scheduled.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        val activity = startApp("taskito://settings/notifications").get()
        // The snooze switch must start checked; the takeIf keeps waiting until it exists and is
        // on.
        val snooze = waitFor { (activity.topFragment() as? CustomizeNotificationsFragment)?.view?.findViewById<CompoundButton>(R.id.snooze_option)?.takeIf { it.isChecked } }
        snooze.performClick()
        // Waits for the stored setting to read off, not only for the switch to look unchecked.
        waitFor { true.takeIf { !NotificationRepository.getInstance().isSnoozeEnabled() } }

        // the app's default daily reminder, scheduled again as after a reboot: let it fire
        BootBroadcastReceiver().onReceive(activity, Intent("android.intent.action.BOOT_COMPLETED"))
        val alarms = shadowOf(activity.getSystemService(AlarmManager::class.java))
        // Only alarms whose PendingIntent carries a "reminder_id" extra count, so any other
        // scheduled alarm is skipped.
        val alarm = waitFor { alarms.scheduledAlarms.firstOrNull { shadowOf(it.operation).savedIntent.hasExtra("reminder_id") } }
        // The shadow alarm manager does not fire alarms, so the saved intent is handed to the
        // receiver directly.
        ReminderAlarmReceiver().onReceive(activity, shadowOf(alarm.operation).savedIntent)

        val notifications = shadowOf(activity.getSystemService(NotificationManager::class.java))
        val notification = waitFor { notifications.allNotifications.firstOrNull() }
        val actions = notification.actions.orEmpty().map { it.title.toString() }
        // Requiring some actions keeps the snooze check below from passing on an empty list.
        assertTrue(actions.isNotEmpty())
        assertFalse(activity.getString(R.string.notification_action_snooze) in actions)
    }

    @Test
    fun theQuickAddSwitchShowsAndRemovesItsNotificationAtOnce() {
        val activity = startApp("taskito://settings/notifications").get()
        val notifications = shadowOf(activity.getSystemService(NotificationManager::class.java))
        val quickAdd = waitFor { (activity.topFragment() as? CustomizeNotificationsFragment)?.view?.findViewById<CompoundButton>(R.id.create_task_option) }
        quickAdd.performClick()
        waitFor { notifications.allNotifications.firstOrNull { it.channelId == "create_task" } }
        // The second click waits until the first one has taken effect and the switch reads
        // checked.
        waitFor { quickAdd.takeIf { it.isChecked } }.performClick()
        waitFor { true.takeIf { notifications.allNotifications.none { it.channelId == "create_task" } } }
    }

    @Test
    fun aPinnedTaskIsMarkedDoneFromItsNotification() {
        val activity = startApp("taskito://create_task").get()
        val editor = waitFor { activity.topFragment() as? NoteFragment }.requireView()
        editor.findViewById<EditText>(R.id.title).setText("Water the plants")
        editor.findViewById<View>(R.id.checkbox_pin_to_notification).performClick()
        activity.clickText(activity.getString(R.string.note_save_cta))

        val notifications = shadowOf(activity.getSystemService(NotificationManager::class.java))
        val pinned = waitFor { notifications.allNotifications.firstOrNull { it.channelId == "pinned_notes" } }
        // Sends the PendingIntent of the action titled with the mark-as-done text; `first` throws
        // if the notification has no such action.
        pinned.actions.orEmpty().first { it.title == activity.getString(R.string.note_mark_as_done_cta) }.actionIntent.send()

        val notes = DbNoteRepository.create()
        // The new task's id is not known here, so every note is loaded and matched by title and
        // DONE status.
        waitFor { notes.getAllNoteIds().mapNotNull { notes.loadNoteById(it) }.firstOrNull { it.title == "Water the plants" && it.taskStatus == NoteStatus.DONE } }
        assertTrue(notifications.allNotifications.none { it.channelId == "pinned_notes" })
    }
}
