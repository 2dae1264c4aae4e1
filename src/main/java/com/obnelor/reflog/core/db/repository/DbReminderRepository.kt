package com.obnelor.reflog.core.db.repository

import app.ui.util.emptyAsNull
import com.obnelor.reflog.ReflogApp
import com.obnelor.reflog.core.db.dao.ReminderDao
import com.obnelor.reflog.core.db.entity.MiniTag
import com.obnelor.reflog.core.db.entity.NoteReminder
import com.obnelor.reflog.core.db.entity.PushedReminder
import com.obnelor.reflog.core.db.entity.ReminderTag
import com.obnelor.reflog.core.db.entity.ReminderUserAction
import com.obnelor.reflog.datetime.applyInChunks
import com.obnelor.reflog.datetime.asNonEmptyList
import com.obnelor.reflog.datetime.generateUuid
import com.obnelor.reflog.datetime.withIO
import com.obnelor.reflog.features.reminders.ReminderAction
import com.obnelor.reflog.features.reminders.ReminderAlarmScheduler
import com.obnelor.reflog.features.reminders.Reminder2
import com.obnelor.reflog.features.reminders.SingleReminder2
import com.obnelor.reflog.features.reminders.helpers.ReminderCancelHelper
import com.obnelor.reflog.features.reminders.toReminderEntity
import com.obnelor.reflog.features.reminders.toReminderModel
import com.obnelor.reflog.features.reminders.toRepeatingEntity
import com.obnelor.reflog.features.reminders.toSingleRepeatingEntity
import com.obnelor.reflog.features.reminders.toSingleReminderEntity
import com.obnelor.reflog.features.reminders.toSingleReminderModel
import com.obnelor.reflog.features.reminders.toSingleReminderModels
import com.obnelor.reflog.features.timeline.TimelineUtils
import org.threeten.bp.LocalDate
import org.threeten.bp.ZonedDateTime

class DbReminderRepository(private val dao: ReminderDao, private val tagRepository: TagRepository): ReminderRepository {

    override suspend fun createOrUpdateReminder(reminder2: Reminder2, addedTags: Set<MiniTag>, removedTags: Set<MiniTag>): Reminder2? {
        return withIO {
            persistReminder(reminder2, addedTags, removedTags)
        }
    }

    override suspend fun deleteReminder(reminder2: Reminder2): Int {
        return withIO {
            // Soft delete: the row stays in storage, marked with a deletion timestamp.
            removeReminder(reminder2.reminderId, false)
        }
    }

    override suspend fun loadReminder(id: String): Reminder2? {
        return withIO {
            findReminder(id)
        }
    }

    override suspend fun getNoteReminders(date: ZonedDateTime): List<SingleReminder2> {
        return withIO {
            dao.getSingleRemindersForDate(date.toEpochSecond())
                    .map { it.toSingleReminderModel() }
        }
    }

    override fun replaceReminder(reminder: Reminder2, tags: List<String>?): Boolean {
        // An empty id returns false without touching the database or alarms.
        if (reminder.reminderId.emptyAsNull() != null) {
            // Permanent delete first: it cancels the old alarm and clears the reminder's tags, so
            // the insert below starts from a fresh row under the same id.
            removeReminder(reminder.reminderId, true)
            dao.insertReminder(reminder.toReminderEntity())

            // A null or empty tag list leaves the reminder with no tags, since removeReminder
            // already cleared them.
            if (tags != null && tags.asNonEmptyList() != null) {
                val miniTags = tagRepository.findTags(tags)

                val reminderTags = miniTags.map { ReminderTag(it.id, reminder.reminderId) }
                tagRepository.addTags(reminderTags)
            }

            ReminderAlarmScheduler.scheduleAlarm(ReflogApp.requireInstance(), reminder.toRepeatingEntity())
            return true
        }

        return false
    }

    override fun deleteReminders(ids: List<Int>, isPermanent: Boolean): List<String> {
        // An empty id list returns immediately, without a dao query.
        if (ids.isEmpty()) {
            return emptyList<String>()
        }

        val deletedIds = mutableListOf<String>()
        // Only rows actually found are removed and reported, so unknown row ids are silently left
        // out of the result.
        dao.getRemindersByRowIds(ids).forEach {
            removeReminder(it.id, isPermanent)
            deletedIds.add(it.id)
        }

        return deletedIds
    }

    override fun getReminder(id: String): Reminder2? = findReminder(id)

    override fun getRemindersByState(state: Int): List<Reminder2> {
        return attachTagsToAll(dao.getByState(state).map { it.toReminderModel() })
    }

    override fun getRemindersByStatus(status: Int): List<Reminder2> {
        return attachTagsToAll(dao.getByStatus(status).map { it.toReminderModel() })
    }

    override fun getAllReminderIds(): List<String?> = dao.getAllReminderIds()

    // Latest DONE action per reminder, recorded between the start of today and the start of tomorrow.
    override fun getDoneActionsToday(): MutableMap<String, ReminderUserAction> {
        val today = LocalDate.now()
        val from = TimelineUtils.startOfDayMillis(today)
        val to = TimelineUtils.startOfDayMillis(today.plusDays(1))

        val items = dao.getActionsBetween(from, to)
                .filter { it.type == ReminderAction.DONE.code }

        val done = hashMapOf<String, ReminderUserAction>()

        items.forEach {
            val existing = done[it.reminderId]
            // Strict comparison, so when two DONE actions have equal createdAt, the first one
            // returned by the dao is kept.
            if (existing == null || it.createdAt > existing.createdAt) {
                done[it.reminderId] = it
            }
        }

        return done
    }

    override fun markPushed(reminders: MutableList<PushedReminder>) {
        dao.markPushed(reminders)
    }

    override fun deleteNoteReminders(noteId: String, cancelAlarms: Boolean): Int {
        val links = dao.getNoteLinks(noteId)
        if (links.isEmpty()) {
            return 0
        }

        links.forEach {
            // The alarm is always cancelled, using the same id.hashCode() key as removeReminder.
            // cancelAlarms only controls the extra ReminderCancelHelper step.
            ReminderAlarmScheduler.cancelAlarmById(ReflogApp.requireInstance(), it.reminderId.hashCode(), it.reminderId)

            if (cancelAlarms) {
                ReminderCancelHelper.cancelReminder(it.reminderId)
            }
        }

        // The result counts reminder rows and link rows together. For example, 2 links whose
        // reminders both exist give 2 + 2 = 4.
        return dao.deleteRemindersByIds(links.map { it.reminderId }) + dao.deleteNoteLinks(links)
    }

    override suspend fun getRepeatingReminders(): List<Reminder2> {
        return withIO {
            attachTagsToAll(dao.getAllRepeating().map { it.toReminderModel() })
        }
    }

    override suspend fun getRepeatingReminders(date: ZonedDateTime, includeTags: Boolean): List<Reminder2> {
        return withIO {
            val list = dao.getRepeatingForDate(date.toEpochSecond()).map { it.toReminderModel() }
            // With includeTags false, the models skip the tag lookup and keep the tags the
            // conversion gave them.
            if (includeTags) attachTagsToAll(list) else list
        }
    }

    override fun attachToNote(reminders: List<SingleReminder2>, noteId: String): List<SingleReminder2> {
        return reminders.map { attachSingleReminder(it, noteId) }
    }

    override fun getRemindersOfNote(noteId: String): List<SingleReminder2> {
        return dao.getByNote(noteId).toSingleReminderModels()
    }

    override fun getRemindersByNoteIds(noteIds: List<String>): Map<String, List<SingleReminder2>> {
        return groupRemindersByNote(noteIds)
    }

    override suspend fun countTaskReminders(): Int {
        return withIO {
            dao.countTasks()
        }
    }

    override suspend fun remindersForTag(tag: String): List<Reminder2> {
        return withIO {
            attachTagsToAll(dao.getByTag(tag).map { it.toReminderModel() })
        }
    }

    override suspend fun search(query: String): List<Reminder2> {
        return withIO {
            attachTagsToAll(dao.searchReminders(query).map { it.toReminderModel() })
        }
    }

    override suspend fun createReminderAction(id: String, action: ReminderAction) {
        val userAction = ReminderUserAction(0, reminderId = id, type = action.code, createdAt = ZonedDateTime.now().toEpochSecond())

        withIO {
            dao.insertUserAction(userAction)
        }
    }

    private fun persistReminder(f_: Reminder2, addedTags: Set<MiniTag>, removedTags: Set<MiniTag>): Reminder2 {
        // An empty reminderId means the reminder has not been stored yet, so it is inserted under
        // a new UUID. Otherwise the existing row is updated.
        val newReminder = if (f_.reminderId.isEmpty()) {
            createWithNewId(f_)
        } else {
            updateReminder(f_)
        }

        return applyTagChanges(newReminder, addedTags, removedTags)
    }

    private fun updateReminder(f_: Reminder2): Reminder2 {
        dao.updateReminder(f_.toReminderEntity())
        return f_
    }

    private fun createWithNewId(f_: Reminder2): Reminder2 {
        val newItem = f_.copy(reminderId = generateUuid())
        dao.insertReminder(newItem.toReminderEntity())

        return newItem
    }

    private fun applyTagChanges(f_: Reminder2, addedTags: Set<MiniTag>, removedTags: Set<MiniTag>): Reminder2 {
        // Returns the input unchanged when there are no tag edits, so its tags field is not
        // reloaded from storage and keeps whatever the caller passed in.
        if (f_.reminderId.isEmpty() || (addedTags.isEmpty() && removedTags.isEmpty())) {
            return f_
        }

        // Removals run before additions, so a tag present in both sets is handled by addTags last.
        val removeList = removedTags.map { ReminderTag(it.id, f_.reminderId) }
        if (removeList.isNotEmpty()) {
            tagRepository.removeTags(removeList)
        }

        val addedList = addedTags.map { ReminderTag(it.id, f_.reminderId) }
        if (addedList.isNotEmpty()) {
            tagRepository.addTags(addedList)
        }

        return withTags(f_)
    }

    // Permanent removal deletes the row; otherwise the reminder is soft-deleted with the current timestamp.
    private fun removeReminder(id: String, isPermanent: Boolean): Int {
        ReminderAlarmScheduler.cancelAlarmById(ReflogApp.requireInstance(), id.hashCode(), id)
        tagRepository.removeTagsOf(id)

        return if (isPermanent) {
            dao.deleteReminderById(id)
        } else {
            dao.softDeleteReminder(id, ZonedDateTime.now().toEpochSecond())
        }
    }

    private fun findReminder(id: String): Reminder2? {
        val item = dao.getReminder(id)
        return item?.toReminderModel()?.let {
            withTags(it)
        }
    }

    // Loads links and reminders in chunks of 400 ids.
    private fun groupRemindersByNote(noteIds: List<String>): Map<String, List<SingleReminder2>> {
        val linkItems = noteIds.applyInChunks(400) {
            dao.getNoteRemindersByIds(it)
        }

        val remindersIds = linkItems.map {
            it.reminderId
        }

        // Only reminders reachable through a note link are loaded.
        val allSingleReminders = remindersIds.applyInChunks(400) {
            dao.getRemindersByIds(it).toSingleReminderModels()
        }

        return groupByNoteId(linkItems, allSingleReminders)
    }

    private fun attachSingleReminder(b1: SingleReminder2, s1: String): SingleReminder2 {
        val saved = saveSingleReminder(b1)

        if (saved.id.isNotEmpty()) {
            // The existing alarm is cancelled before scheduling, so re-attaching a saved reminder
            // replaces its alarm instead of adding a second one.
            ReminderAlarmScheduler.cancelAlarm(ReflogApp.requireInstance(), saved)
            ReminderAlarmScheduler.scheduleAlarm(ReflogApp.requireInstance(), saved.toSingleRepeatingEntity())
            dao.insertNoteReminder(NoteReminder(saved.id, s1))
        }

        return saved
    }

    private fun saveSingleReminder(b1: SingleReminder2): SingleReminder2 {
        // An empty id marks a new reminder and gets a generated UUID. A non-empty id is kept as
        // is.
        val copy = if (b1.id.isEmpty()) {
            b1.copy(id = generateUuid())
        } else {
            b1
        }

        // The same insert is used for new and already-identified reminders.
        dao.insertSingleReminder(copy.toSingleReminderEntity())

        return copy
    }

    private fun groupByNoteId(links: List<NoteReminder>, items: List<SingleReminder2>): Map<String, List<SingleReminder2>> {
        val res = hashMapOf<String, MutableList<SingleReminder2>>()

        val reminderMap = items.associateBy {
            it.id
        }

        links.forEach {
            val noteId = it.noteId
            val reminder = reminderMap[it.reminderId]

            // Links whose reminder was not loaded are skipped. Notes with no matching reminder are
            // absent from the map rather than mapped to an empty list.
            if (reminder != null) {
                val list: MutableList<SingleReminder2> = res[noteId] ?: arrayListOf()
                list.add(reminder)

                res[noteId] = list
            }
        }

        return res
    }

    private fun attachTagsToAll(list: List<Reminder2>): List<Reminder2> {
        val reminderTagMap = tagRepository.tagsForReminders(list.map { it.reminderId })

        // Reminders without tags get an empty set, never null.
        val res = list.map { it.copy(tags = reminderTagMap[it.reminderId] ?: setOf()) }
        return res
    }

    private fun withTags(f_: Reminder2): Reminder2 {
        val reminderTags = tagRepository.tagsOfReminder(f_.reminderId)
        return f_.copy(tags = reminderTags.toSet())
    }

    companion object Factory {
        fun create(): ReminderRepository {
            // Builds the repository from the app-wide reminder dao and the shared tag repository.
            return DbReminderRepository(ReflogApp.getDatabase().reminderDao(), TagRepositoryProvider.create())
        }
    }
}
