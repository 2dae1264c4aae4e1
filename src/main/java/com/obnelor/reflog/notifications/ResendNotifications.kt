/*
 * Re-posts the notifications whose ids are kept in the NotificationRepository under the keys
 * "task_reminders", "reminders" and "note". checkAndSend waits one second inside withIo, then runs
 * the three senders in that order. Each sender reads its id list, returns at once if the list is
 * empty, rebuilds each notification from the database or notifier, and shows it. When an id's
 * source is missing or deleted, the id is removed from the store.
 */
package com.obnelor.reflog.notifications

import android.content.Context
import com.obnelor.reflog.ReflogApp
import com.obnelor.reflog.core.db.repository.DbNoteRepository
import com.obnelor.reflog.core.db.repository.DbReminderRepository
import com.obnelor.reflog.datetime.asNonEmptyList
import com.obnelor.reflog.datetime.withIo
import com.obnelor.reflog.features.note.NoteFactory
import kotlinx.coroutines.delay

object ResendNotifications {
    /**
     * The repository is fetched only when a sender first reads the store.
     */
    private val storeLazy = lazy { NotificationRepository.getInstance() }
    private val store: NotificationRepository by storeLazy

    suspend fun checkAndSend() {
        withIo {
            delay(1000)
            sendTaskReminders(ReflogApp.getInstance())
            sendUserReminders(ReflogApp.getInstance())


            sendPinnedNotes(ReflogApp.getInstance())
        }
    }

    private suspend fun sendPinnedNotes(context: Context) {
        // An empty id list ends the method before the note repository is created.
        val ids = store.getIds("note").asNonEmptyList() ?: return
        val notes = DbNoteRepository.create().loadNotes(ids)

        notes.asNonEmptyList()?.forEach { note ->
            if (note.deleted) {
                store.removeId("note", note.id)
                return@forEach
            }
            val notificationState = NoteFactory.createNotification(note, store)
            val notification = notificationState.build()
            NotificationActionHandler.showNotification(context, notification)
        }
    }

    private suspend fun sendTaskReminders(context: Context) {
        val ids = store.getIds("task_reminders").asNonEmptyList() ?: return
        for (id in ids) {
            val result = TaskReminderNotifier.getTaskReminder(context, id, true)
            // A null result means no reminder could be built for this id, so the id is forgotten.
            if (result == null) {
                store.removeId("task_reminders", id)
            } else {
                NotificationActionHandler.showNotification(context, result.notification)
            }
        }
    }

    private suspend fun sendUserReminders(context: Context) {
        val ids = store.getIds("reminders").asNonEmptyList() ?: return
        val repository = DbReminderRepository.create()
        for (id in ids) {
            val reminder = repository.loadReminder(id)
            // A missing row and a soft-deleted reminder are handled the same way.
            if (reminder == null || reminder.isDeleted) {
                store.removeId("reminders", id)
            } else {
                val notification = TaskReminderNotifier.buildUserReminder(context, reminder, false).build()
                NotificationActionHandler.showNotification(context, notification)
            }
        }
    }
}
