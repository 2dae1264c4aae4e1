package com.obnelor.reflog.notifications

import android.content.Context
import app.ui.util.literalText
import androidx.sqlite.db.SimpleSQLiteQuery
import com.obnelor.reflog.ReflogApp
import com.obnelor.reflog.broadcasts.MarkDoneUtils
import com.obnelor.reflog.core.db.repository.DbNoteRepository
import com.obnelor.reflog.datetime.DateFormatter
import com.obnelor.reflog.features.note.NoteStatus
import com.obnelor.reflog.features.reminders.Reminder2

/**
 * Builds the notifications of user reminders (channel and tag "reminders") and of task reminders
 * (channel and tag "task_reminders", one notification per task).
 */
object TaskReminderNotifier {

    /**
     * cta: posted by the alarm, so it may alert and open the full-screen alarm; a re-post after a
     * restart passes false and stays quiet.
     */
    fun buildUserReminder(context: Context, reminder: Reminder2, cta: Boolean): ReminderListState.Builder {
        val store = NotificationRepository.getInstance()
        val channel = "reminders"
        val id = reminder.reminderId

        return ReminderListState.Builder(
            id = id.hashCode(),
            tag = channel,
            channelId = channel,
            itemId = id,
            title = literalText(reminder.title),
            description = literalText(reminder.description)
        ).apply {
            summary = literalText(DateFormatter.getInstance().formatTime(reminder.secondsOfDay))
            entityId = id
            snooze = if (store.isSnoozeEnabled()) ReminderItem(id, "reminder_id", id, "repeating_reminder") else null
            doneAction = if (store.isDoneEnabled(channel)) NotificationDoneAction(id, MarkDoneUtils.KEY_REMINDER) else null
            dismissible = true
            ongoing = store.isPinned(channel)
            fullScreen = cta && store.isFullscreenEnabled(channel) && canShowFullScreen(context, channel)
            alert = cta
        }
    }

    /**
     * The notification for the task reminder singleReminderId, or null when its task is gone,
     * deleted or already done. The task's earlier reminders shown under the same notification are
     * listed for dismissal.
     */
    suspend fun getTaskReminder(context: Context, singleReminderId: String, resend: Boolean): TaskReminderNotificationResult? {
        val noteId = noteIdOf(singleReminderId) ?: return null
        val note = DbNoteRepository.create().loadNote(noteId) ?: return null
        if (note.deleted || note.status == NoteStatus.DONE) {
            return null
        }

        val store = NotificationRepository.getInstance()
        val channel = "task_reminders"
        val notificationId = noteId.hashCode()

        val notification = ReminderListState.Builder(
            id = notificationId,
            tag = channel,
            channelId = channel,
            itemId = singleReminderId,
            title = literalText(note.title),
            description = literalText(note.description)
        ).apply {
            summary = note.timestamp?.time?.let { literalText(DateFormatter.getInstance().formatTime(it)) }
            entityId = noteId
            snooze = if (store.isSnoozeEnabled()) ReminderItem(singleReminderId, "single_reminder_id", noteId, "note") else null
            doneAction = if (store.isDoneEnabled(channel)) NotificationDoneAction(noteId, MarkDoneUtils.KEY_NOTE) else null
            dismissible = true
            ongoing = store.isPinned(channel)
            fullScreen = !resend && store.isFullscreenEnabled(channel) && canShowFullScreen(context, channel)
            alert = !resend
        }.build()

        val otherReminders = note.reminders.map { it.id }.filter { it != singleReminderId }.toSet()
        val toDismiss = store.getIds(channel)
            .filter { it in otherReminders }
            .map { CancelNotificationItem(notificationId, channel, it) }

        return TaskReminderNotificationResult(notification, toDismiss)
    }

    /**
     * The task a single reminder belongs to, from the note-reminder links.
     */
    private fun noteIdOf(reminderId: String): String? {
        val query = SimpleSQLiteQuery("SELECT note_id FROM note_reminders WHERE reminder_id = ?", arrayOf(reminderId))
        ReflogApp.getDatabase().query(query).use { cursor ->
            return if (cursor.moveToFirst()) cursor.getString(0) else null
        }
    }

    private fun canShowFullScreen(context: Context, channelId: String): Boolean {
        return NotificationChannelManager.getChannelStatuses(context).find { it.id == channelId }.isFullScreenAllowed
    }
}
