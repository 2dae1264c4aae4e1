package com.obnelor.reflog.broadcasts

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.obnelor.reflog.ReflogApp
import com.obnelor.reflog.base.ResultBus
import com.obnelor.reflog.analytics.itemProperties
import com.obnelor.reflog.core.db.repository.ChecklistDaoProvider
import com.obnelor.reflog.core.db.repository.DbReminderRepository
import com.obnelor.reflog.core.db.repository.NoteRepository
import com.obnelor.reflog.core.db.repository.ReminderRepository
import com.obnelor.reflog.features.board.BoardDate
import com.obnelor.reflog.features.checklist.actions.ChecklistSaver
import com.obnelor.reflog.features.note.Note
import com.obnelor.reflog.features.note.NoteChange
import com.obnelor.reflog.features.note.NoteChangeSource
import com.obnelor.reflog.features.note.NoteSource
import com.obnelor.reflog.features.note.NoteStatus
import com.obnelor.reflog.features.note.NoteType
import com.obnelor.reflog.features.note.dates.NoteDoneUpdater
import com.obnelor.reflog.features.reminders.ReminderAction
import com.obnelor.reflog.features.timeline.TimelineEntryType
import com.obnelor.reflog.sound.SoundPoolManager
import com.obnelor.reflog.priority.Priority
import com.obnelor.reflog.utils.logError
import app.ui.util.emptyAsNull
import org.threeten.bp.ZonedDateTime
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The extras written by putExtras are the ones that parseExtras reads back for
 * MarkDoneBroadcastReceiver.
 */
object MarkDoneUtils {
    fun createIntent(context: Context, id: String, markAsUndone: Boolean, key: String): Intent {
        val intent = Intent(context, MarkDoneBroadcastReceiver::class.java)
        putExtras(intent, id, markAsUndone, key)
        return intent
    }

    /**
     * Returns null when the key extra is missing or emptyAsNull yields null for either value. A missing
     * item id is read as "" before it reaches emptyAsNull.
     */
    fun parseExtras(extras: Bundle): Triple<String, Boolean, String>? {
        val key = extras.getString(MarkDoneUtils.KEY_ITEM_KEY)?.emptyAsNull() ?: return null
        val itemId = extras.getString(MarkDoneUtils.KEY_ITEM_ID, "").emptyAsNull() ?: return null
        // If the flag is absent, it defaults to false, which means the item is marked done.
        val markAsUndone = extras.getBoolean(MarkDoneUtils.KEY_MARK_AS_UNDONE, false)
        return Triple(itemId, markAsUndone, key)
    }

    fun markDoneFromExtras(extras: Bundle) {
        val data = parseExtras(extras) ?: return
        val (itemId, markAsUndone, key) = data
        // Reminders ignore markAsUndone. Any key other than KEY_NOTE or KEY_REMINDER is logged and
        // dropped.
        when (key) {
            KEY_NOTE -> markNoteAsDone(itemId, markAsUndone)
            KEY_REMINDER -> markReminderAsDone(itemId)
            else -> logError { "Invalid item key: $key" }
        }
    }

    fun putExtras(intent: Intent, id: String, markAsUndone: Boolean, key: String) {
        intent.putExtra(KEY_ITEM_ID, id)
        intent.putExtra(KEY_ITEM_KEY, key)
        intent.putExtra(KEY_MARK_AS_UNDONE, markAsUndone)
    }

    fun markChecklistAsDone(
        checklistId: String,
        checklistItemId: String,
        parentId: String,
        parentType: TimelineEntryType,
        markAsUndone: Boolean
    ) {
        val repository = ChecklistDaoProvider.getInstance()
        // The caller returns before the save finishes. If the checklist item is not found, the
        // coroutine ends and nothing is saved or refreshed.
        GlobalScope.launch {
            val now = ZonedDateTime.now()
            val done = if (markAsUndone) null else now
            val checklistItem = repository.getChecklistItem(checklistItemId) ?: return@launch

            val saver = ChecklistSaver(
                repository,
                NoteRepository.getInstance()
            )

            // checked is the inverse of markAsUndone. Undoing clears doneAt, and marking done sets
            // both updatedAt and doneAt to the same value.
            val updatedItem = checklistItem.copy(checked = !markAsUndone, updatedAt = now, doneAt = done)
            saver.save(updatedItem, parentId)

            // Widgets are refreshed only after the save, and ResultBus is flushed last.
            ReflogApp.requireInstance().refreshAppWidgets()
            ResultBus.flush()
        }
    }

    fun markNoteAsDone(id: String, markAsUndone: Boolean) {
        val updater = NoteDoneUpdater(
            NoteRepository.getInstance()
        )
        GlobalScope.launch {
            updater.setDone(id, !markAsUndone)
        }
    }

    fun markReminderAsDone(id: String) {
        val noteRepository = NoteRepository.getInstance()
        val reminderRepository: ReminderRepository = DbReminderRepository.create()

        GlobalScope.launch {
            val reminder = reminderRepository.loadReminder(id)
            // An unknown reminder id changes nothing: no status update, no task, no sound.
            if (reminder == null) {
                logError { "Unable to load reminder: $id" }
                return@launch
            }

            // The status is set to DONE before any task is created.
            reminderRepository.createReminderAction(reminder.reminderId, ReminderAction.DONE)
            ResultBus.getInstance().logEvent("reminder_actioned", itemProperties(reminder.reminderId))
            val date = ZonedDateTime.now()

            // Reminders that are linked to a task also leave a completed task behind.
            if (reminder.createNoteWhenDone) {
                // The task starts as DONE. Its board and recordedAt both come from the single date
                // value.
                val item = Note(
                    id = "",
                    name = reminder.title,
                    description = reminder.description,
                    board = BoardDate.from(date),
                    recordedAt = date,
                    type = NoteType.TASK,
                    status = NoteStatus.DONE,
                    priority = Priority.UNPRIORITZED,
                    source = NoteSource.REMINDER,
                    archived = false
                )

                val created = noteRepository.create(item, reminder.tags)
                // The posted change carries the note returned by create, not the local item.
                NoteChange.Created(NoteChangeSource.OTHER, created).post()
            }

            ReflogApp.requireInstance().refreshAppWidgets()
            SoundPoolManager.getSoundManager().playTaskSound()
        }
    }

    private const val KEY_ITEM_ID = "item_id"
    private const val KEY_ITEM_KEY = "item_key"
    private const val KEY_MARK_AS_UNDONE = "mark_undone"

    /**
     * These are the only keys that markDoneFromExtras acts on.
     */
    const val KEY_NOTE = "note"
    const val KEY_REMINDER = "reminder"
}
