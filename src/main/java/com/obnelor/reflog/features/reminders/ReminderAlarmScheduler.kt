/*
 * Registers and cancels reminder alarms through AlarmManager, each as a broadcast PendingIntent to
 * ReminderAlarmReceiver whose request code is the reminder's broadcastId. scheduleRepeating sends
 * ONCE reminders to scheduleOnce and otherwise computes the next occurrence of secondsOfDay, and
 * both paths end in addRepeatingAlarm. Cancelling rebuilds an intent with the same receiver and
 * request code, which is enough for the system to match it, since extras are ignored when
 * PendingIntents are compared.
 */
package com.obnelor.reflog.features.reminders

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import com.obnelor.reflog.datetime.logDebug
import com.obnelor.reflog.datetime.logInfo
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.temporal.ChronoField

object ReminderAlarmScheduler {

    fun cancelAlarmById(context: Context, broadcastId: Int, reminderId: String) {
        cancelAlarm(context, CancelAlarmRequest(broadcastId, reminderId))
    }

    fun cancelAlarm(context: Context, reminder: Identifiable) {
        val alarmIntent = Intent(context, ReminderAlarmReceiver::class.java)

        // FLAG_UPDATE_CURRENT yields a PendingIntent equal to the scheduled one, so cancel removes
        // that alarm.
        val pendingIntent = PendingIntent.getBroadcast(context, reminder.broadcastId, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        alarmManager.cancel(pendingIntent)
    }

    /**
     * Wraps a bare id as Identifiable so cancelAlarmById can reuse cancelAlarm.
     */
    private class CancelAlarmRequest(override val broadcastId: Int, reminderId: String): Identifiable

    fun scheduleRepeating(context: Context, reminder: RepeatingReminder): Boolean {
        if (reminder.interval == ReminderInterval.ONCE) {
            return scheduleOnce(context, reminder)
        }
        val now = ZonedDateTime.now()

        if (reminder.endTimestamp != null && now > reminder.endTimestamp) {
            logInfo { "Reminder expired for id: ${reminder.reminderId} at ${reminder.endTimestamp}"}
            return false
        }

        // A target second that has already passed today moves the alarm to tomorrow: at 10:00 with
        // secondsOfDay 32400 (09:00) it starts tomorrow at 09:00, while with 43200 it starts today
        // at 12:00.
        val targetTime = if (now.get(ChronoField.SECOND_OF_DAY) > reminder.secondsOfDay) {
            now.plusDays(1)
        } else {
            now
        }.with(ChronoField.SECOND_OF_DAY, reminder.secondsOfDay.toLong())

        // Repeating alarms put the id under "reminder_id", while one-off alarms use the reminder's
        // own reminderKey.
        addRepeatingAlarm(context, reminder.broadcastId, reminder.reminderId, reminder.isSnooze, targetTime, reminder.interval.millis, "reminder_id")

        return true
    }

    private fun scheduleOnce(context: Context, reminder: RepeatingReminder): Boolean {
        val now = ZonedDateTime.now()

        // One-off alarms are only set between now and ten days ahead; otherwise false is returned
        // and AlarmManager is not touched.
        if (reminder.time < now) {
            logInfo { "Don't want to set an alarm for past."}
            return false
        }

        if (reminder.time > now.plusDays(10)) {
            logInfo { "Don't want to set an alarm for 10 days in advance."}
            return false
        }

        addRepeatingAlarm(context, reminder.broadcastId, reminder.reminderId, reminder.isSnooze, reminder.time, reminder.interval.millis, reminder.reminderKey)

        return true
    }

    /**
     * From Marshmallow on, setExactAndAllowWhileIdle lets the wake-up fire during idle mode;
     * earlier versions fall back to set.
     */
    private fun setAlarmExact(alarmManager: AlarmManager, triggerAtTimeInMillis: Long, intent: PendingIntent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtTimeInMillis, intent)
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtTimeInMillis, intent)
        }
    }

    private fun addRepeatingAlarm(context: Context, broadcastId: Int, reminderId: String, snooze: Boolean, startAt: ZonedDateTime, interval: Long, extraKey: String) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        val alarmIntent = Intent(context, ReminderAlarmReceiver::class.java)
        alarmIntent.putExtra(extraKey, reminderId)
        alarmIntent.putExtra("snooze", snooze)

        val pendingIntent = PendingIntent.getBroadcast(context, broadcastId, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        // A positive interval gives a repeating alarm that the system may batch, and zero or less
        // gives one exact wake-up. Multiplying epoch seconds by 1000 drops sub-second parts.
        if (interval > 0) {
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, startAt.toEpochSecond() * 1000, interval, pendingIntent)
        } else {
            setAlarmExact(alarmManager, startAt.toEpochSecond() * 1000, pendingIntent)
        }

        logDebug { "Reminder added for id: $reminderId, start At: $startAt (${startAt.toEpochSecond() * 1000}) with interval: ${interval /  (60 * 1000)} mins" }
    }
}
