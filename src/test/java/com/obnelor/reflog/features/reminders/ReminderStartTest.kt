/*
 * Tests reminders from the create editor through to the alarm, the notification and snooze, along
 * with boot restore, title validation and the yearly day picker. saveInEditor creates a reminder
 * through the UI and then finds it by title in DbReminderRepository. Alarms and notifications are
 * read through Robolectric shadows of the system services. Exact alarms are allowed before each
 * test, so alarms can be looked up by their reminder_id extra.
 */
package com.obnelor.reflog.features.reminders

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.obnelor.reflog.datetime.DateFormatter
import com.obnelor.reflog.features.calendar.yeardays.YearDay
import com.obnelor.reflog.features.calendar.yeardays.toPhrases
import com.obnelor.reflog.MainActivity
import com.obnelor.reflog.core.db.repository.DbReminderRepository
import com.obnelor.reflog.features.reminders.snooze.SnoozeActivity
import com.obnelor.reflog.start.findText
import com.obnelor.reflog.start.idle
import com.obnelor.reflog.start.scheduledAlarm
import com.obnelor.reflog.start.startApp
import com.obnelor.reflog.start.topFragment
import com.obnelor.reflog.start.waitFor
import com.obnelor.reflog.widgets.FlexView
import com.xiayihui.tools.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ReminderStartTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Both are getters, so each use reads the shadow of the current system service.
     */
    private val alarms get() = shadowOf(context.getSystemService(AlarmManager::class.java))
    private val notifications get() = shadowOf(context.getSystemService(NotificationManager::class.java))

    @Before
    fun allowExactAlarms() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
    }

    private fun alarmOf(id: String) = scheduledAlarm("reminder_id", id)

    /** The database and the stored notification ids outlive a test in this JVM, so the app's start may re-post an earlier test's reminder. */
    private fun notificationOf(title: String) = notifications.allNotifications.firstOrNull { it.extras.getString(Notification.EXTRA_TITLE) == title }

    /** Types the title into the editor that taskito://reminders/create opens and saves it. */
    private fun saveInEditor(title: String): Pair<MainActivity, Reminder2> {
        val activity = startApp("taskito://reminders/create").get()
        val form = activity.topFragment()!!.requireView()
        form.findViewById<EditText>(R.id.title).setText(title)
        form.findViewById<View>(R.id.done_cta).performClick()
        // Searching by title returns matches, and the first one is taken.
        val reminder = waitFor { runBlocking { DbReminderRepository.create().search(title) }.firstOrNull() }
        return activity to reminder
    }

    @Test
    fun dailyReminderSavedInTheEditorSetsAnAlarm() {
        val (_, reminder) = saveInEditor("Stretch")

        waitFor { alarmOf(reminder.reminderId) }
    }

    @Test
    fun firedAlarmPostsNotificationWhoseDoneActionMarksItDone() {
        val (_, reminder) = saveInEditor("Water plants")
        // send fires the alarm's PendingIntent as if the alarm went off.
        waitFor { alarmOf(reminder.reminderId) }.operation!!.send()

        val notification = waitFor { notificationOf("Water plants") }
        // single fails unless exactly one action carries the done title.
        val done = notification.actions.single { it.title.toString() == context.getString(R.string.note_mark_as_done_cta) }
        done.actionIntent.send()

        // Done actions are keyed by reminder id, and a value for this id means the done was
        // recorded.
        waitFor { DbReminderRepository.create().getDoneActionsToday()[reminder.reminderId] }
        waitFor { (notificationOf("Water plants") == null).takeIf { it } }
    }

    @Test
    fun snoozeFromTheNotificationMovesTheAlarmByTheChosenMinutes() {
        val (_, reminder) = saveInEditor("Call mom")
        waitFor { alarmOf(reminder.reminderId) }.operation!!.send()
        val notification = waitFor { notificationOf("Call mom") }
        notification.actions.single { it.title.toString() == context.getString(R.string.notification_action_snooze) }.actionIntent.send()
        // The snooze action starts SnoozeActivity, and the shadow application records the intent
        // it used.
        val started = shadowOf(context as android.app.Application).nextStartedActivity
        assertEquals(SnoozeActivity::class.java.name, started.component?.className)

        // The recorded intent is replayed into SnoozeActivity so that its dialog shows.
        Robolectric.buildActivity(SnoozeActivity::class.java, started).setup()
        val dialog = waitFor { ShadowDialog.getLatestDialog() }
        // The time is taken before the click, so the trigger time minus this gives the snooze
        // length.
        val before = System.currentTimeMillis()
        // the first option is 10 minutes
        dialog.findViewById<FlexView>(R.id.snooze_container).getChildAt(0).performClick()
        idle()

        // The alarm is chosen by its snooze extra, so the reminder's regular alarm is not mistaken
        // for it.
        val snoozed = alarms.scheduledAlarms.single { shadowOf(it.operation).savedIntent.getBooleanExtra("snooze", false) }
        // The difference is in minutes: a trigger 600,000 ms after before gives 10.0, and 0.1 min
        // of tolerance covers the time spent in between.
        assertEquals(10.0, (snoozed.triggerAtTime - before) / 60_000.0, 0.1)
        assertEquals(reminder.reminderId, shadowOf(snoozed.operation).savedIntent.getStringExtra("reminder_id"))
    }

    @Test
    fun bootBroadcastRestoresTheAlarms() {
        val (_, reminder) = saveInEditor("Read")
        // The alarm is cancelled first, so only the boot handling can bring it back.
        ReminderAlarmScheduler.cancelAlarm(context, reminder)
        assertTrue(alarmOf(reminder.reminderId) == null)

        context.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.packageName))

        waitFor { alarmOf(reminder.reminderId) }
    }

    @Test
    fun reminderWithoutTitleShowsTheValidatorMessageOnTheForm() {
        val activity = startApp("taskito://reminders/create").get()
        activity.topFragment()!!.requireView().findViewById<View>(R.id.done_cta).performClick()

        // The whole window is searched for the message, not only the form view.
        waitFor { activity.window.decorView.findText(context.getString(R.string.reminder_save_error_empty_title)) }
    }

    @Test
    fun yearlyRepeatKeepsUpToSixDatesPickedInTheYearDaySelector() {
        val activity = startApp("taskito://reminders/create").get()
        val form = activity.topFragment()!!.requireView()
        form.findViewById<EditText>(R.id.title).setText("Birthdays")
        form.findViewById<View>(R.id.repeat_mode).performClick()
        val modes = (waitFor { ShadowDialog.getLatestDialog() } as AlertDialog).listView
        // The yearly entry is found by its label, not by its position.
        val year = (0 until modes.adapter.count).first { modes.adapter.getItem(it).toString() == context.getString(R.string.repeat_option_yearly) }
        modes.performItemClick(null, year, 0)
        idle()

        form.findViewById<View>(R.id.select_year_date_content).performClick()
        val sheet = waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.findViewById<View>(R.id.year_dates_recyclerview) != null } }
        val grid = sheet.findViewById<View>(R.id.year_dates_recyclerview)
        // January 1 to 7: the seventh is refused
        (1..7).forEach { day -> waitFor { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); grid.findText("$day") }.performClick() }
        sheet.findViewById<View>(R.id.done_cta).performClick()
        idle()

        // YearDay(1, day) for days 1 to 6 are the six dates tapped before the refused one.
        val days = (1..6).map { YearDay(1, it) }.toSet()
        // The form has to show the same phrases that toPhrases builds for that set.
        assertEquals(days.toPhrases(DateFormatter.getInstance()), form.findViewById<TextView>(R.id.select_year_date_content).text.toString())
        form.findViewById<View>(R.id.done_cta).performClick()
        val reminder = waitFor { runBlocking { DbReminderRepository.create().search("Birthdays") }.firstOrNull() }
        assertEquals(RepeatMode.YEARLY, reminder.repeatMode)
        assertEquals(days, reminder.metadata.daysOfYear)
    }
}
