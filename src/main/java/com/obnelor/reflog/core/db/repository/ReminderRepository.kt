/*
 * Declares reminder storage: repeating reminders and their tags, the single reminders attached to
 * notes, and user actions on reminders. Some calls are plain functions that run on the caller's
 * thread. Others suspend, among them creation, loading by id, tag and text search, and recording
 * an action.
 */
package com.obnelor.reflog.core.db.repository

import com.obnelor.reflog.core.db.entity.MiniTag
import com.obnelor.reflog.core.db.entity.PushedReminder
import com.obnelor.reflog.core.db.entity.ReminderUserAction
import com.obnelor.reflog.features.reminders.Reminder2
import com.obnelor.reflog.features.reminders.ReminderAction
import com.obnelor.reflog.features.reminders.SingleReminder2
import org.threeten.bp.ZonedDateTime

/**
 * Repeating reminders with their tags, the single reminders of notes, and the user's actions on
 * reminders. DbReminderRepository.create() gives the one in use.
 */
interface ReminderRepository {

    /**
     * Tag edits come as added and removed sets, and the result may be null.
     */
    suspend fun createOrUpdateReminder(reminder2: Reminder2, addedTags: Set<MiniTag>, removedTags: Set<MiniTag>): Reminder2?

    suspend fun deleteReminder(reminder2: Reminder2): Int

    suspend fun loadReminder(id: String): Reminder2?

    suspend fun getNoteReminders(date: ZonedDateTime): List<SingleReminder2>

    fun replaceReminder(reminder: Reminder2, tags: List<String>?): Boolean

    fun deleteReminders(ids: List<Int>, isPermanent: Boolean): List<String>

    fun getReminder(id: String): Reminder2?

    fun getRemindersByState(state: Int): List<Reminder2>

    fun getRemindersByStatus(status: Int): List<Reminder2>

    fun getAllReminderIds(): List<String?>

    /**
     * The result is a mutable map keyed by String.
     */
    fun getDoneActionsToday(): MutableMap<String, ReminderUserAction>

    fun markPushed(reminders: MutableList<PushedReminder>)

    fun deleteNoteReminders(noteId: String, cancelAlarms: Boolean): Int

    suspend fun getRepeatingReminders(): List<Reminder2>

    /**
     * This overload adds a date and a flag for whether tags are loaded.
     */
    suspend fun getRepeatingReminders(date: ZonedDateTime, includeTags: Boolean): List<Reminder2>

    fun attachToNote(reminders: List<SingleReminder2>, noteId: String): List<SingleReminder2>

    fun getRemindersOfNote(noteId: String): List<SingleReminder2>

    /**
     * This is the multi-note form of getRemindersOfNote, keyed by note id.
     */
    fun getRemindersByNoteIds(noteIds: List<String>): Map<String, List<SingleReminder2>>

    suspend fun countTaskReminders(): Int

    suspend fun remindersForTag(tag: String): List<Reminder2>

    suspend fun search(query: String): List<Reminder2>

    suspend fun createReminderAction(id: String, action: ReminderAction)
}
