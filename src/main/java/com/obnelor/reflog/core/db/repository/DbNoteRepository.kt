/*
 * Stores and loads notes in the local database, keeping each note row in step with its tag links,
 * reminders, checklist link and board list placement, which live in separate repositories. Save
 * paths first clear a note's related rows and then rewrite them from the incoming data. Read paths
 * fetch note entities, convert them to Note2 and fill in related data with one batched lookup per
 * relation kind. Suspending methods wrap their work in withIo, while the non-suspending ones run
 * on the caller's thread. Sync saves compare updatedAt values to skip stale data unless forced.
 */
package com.obnelor.reflog.core.db.repository

import app.ui.util.emptyAsNull
import com.obnelor.reflog.ReflogApp
import com.obnelor.reflog.core.db.dao.NoteIndicatorDao
import com.obnelor.reflog.core.db.entity.BoardListNote
import com.obnelor.reflog.core.db.entity.MiniTag
import com.obnelor.reflog.core.db.entity.Note
import com.obnelor.reflog.core.db.entity.NoteTag
import com.obnelor.reflog.core.db.entity.PushedNote
import com.obnelor.reflog.datetime.asNonEmptyList
import com.obnelor.reflog.datetime.generateUuid
import com.obnelor.reflog.datetime.logDebug
import com.obnelor.reflog.datetime.millisToLocalDate
import com.obnelor.reflog.datetime.withIo
import com.obnelor.reflog.datetime.zonedDateTimeOf
import com.obnelor.reflog.features.board.NoteBoardRepository
import com.obnelor.reflog.features.note.NoteBoardList
import com.obnelor.reflog.features.note.NoteFactory
import com.obnelor.reflog.features.note.NoteStatus
import com.obnelor.reflog.features.note.Note2
import com.obnelor.reflog.features.reminders.SingleReminder2
import com.obnelor.reflog.features.reminders.applyRelativeTimes
import com.obnelor.reflog.features.timeline.TimelineSummary
import com.obnelor.reflog.features.timeline.toMillis
import androidx.sqlite.db.SimpleSQLiteQuery
import org.threeten.bp.LocalDate
import org.threeten.bp.ZonedDateTime

/**
 * Implements NoteRepository over a note DAO plus tag, reminder and checklist stores; board
 * placements come from a separately created board repository.
 */
class DbNoteRepository(
        private val noteDao: NoteIndicatorDao,
        private val tagRepository: TagRepository,
        private val reminderRepository: ReminderRepository,
        private val checklistRepository: ChecklistDao) : NoteRepository {

    /**
     * Built from NoteDaoProvider on first read of boardRepository. Because boardManager below
     * reads it during construction, this value is resolved as soon as the repository is built.
     */
    private val boardRepositoryLazy = lazy { NoteDaoProvider.create() }

    private val boardRepository: BoardRepository
        get() = boardRepositoryLazy.value

    /**
     * Used only to compute a list position when updateRepeatingTaskEntity moves a note to a new
     * board list.
     */
    private val boardManager: NoteBoardRepository = NoteBoardRepository(this, boardRepository)

    /**
     * Non-forced save: the incoming note is dropped when the stored copy has an equal or newer
     * updatedAt.
     */
    @Synchronized override fun saveNote(entity: Note, tagIds: List<String>?, reminders: List<SingleReminder2>,
                 checklistId: String?, boardList: NoteBoardList?): Boolean {
        return saveNoteInternal(entity, tagIds, reminders, checklistId, boardList, false)
    }

    /**
     * Forced save: writes even over a newer stored copy, and always relinks the checklist, even
     * when checklistId is null.
     */
    @Synchronized fun saveNoteSync(entity: Note, tagIds: List<String>?, reminders: List<SingleReminder2>,
                                   checklistId: String?, boardList: NoteBoardList?): Boolean {
        return saveNoteInternal(entity, tagIds, reminders, checklistId, boardList, true)
    }

    /**
     * An empty id marks a new note, which gets a fresh UUID. The returned copy carries that id, so
     * the later tag, reminder, checklist and board steps attach to the inserted row.
     */
    private fun saveNoteEntity(note: Note2): Note2 {
        val result = if (note.id == "") {
            val id = generateUuid()
            noteDao.insert(NoteFactory.toEntity(note).copy(id = id))
            note.copy(id = id)
        } else {
            noteDao.update(NoteFactory.toEntity(note))
            note
        }

        return result
    }

    /**
     * Links only when the note has an id and its checklist id is non-empty; otherwise any existing
     * link is left alone.
     */
    private fun saveChecklist(note: Note2) {
        if (note.id.isNotEmpty()) {
            val checklistId = note.checklist?.id?.emptyAsNull()
            if (checklistId != null) {
                checklistRepository.linkChecklist(note.id, note.checklist?.id)
            }
        }
    }

    /**
     * Replaces every reminder row of the note and returns the note with the list that
     * saveReminderList gives back.
     */
    private fun saveReminders(note: Note2): Note2 {
        if (note.id.isEmpty()) {
            return note
        }

        val reminders = saveReminderList(note.id, note.reminders)
        return note.copy(reminders = reminders)
    }

    /**
     * Always drops the current placement first, so a note whose list is null ends up on no board
     * list.
     */
    private fun saveBoardNote(note: Note2): Note2 {
        if (note.id.isEmpty()) {
            return note
        }
        boardRepository.deleteByNoteId(note.id)

        note.list?.let {
            val boardListNote = BoardListNote(noteId = note.id, boardListId = it.boardListId, position = it.position)
            boardRepository.saveListNote(boardListNote)
        }

        return note
    }

    /**
     * Returns early without reloading tags when there is no id or nothing to add or remove.
     * Otherwise it writes both sets of changes, then re-reads the tags so the returned note shows
     * what is stored rather than what was passed in.
     */
    private fun saveTags(note: Note2, tags: Set<MiniTag>, removedTags: Set<MiniTag>): Note2 {
        if (note.id == "" || (tags.isEmpty() && removedTags.isEmpty())) {
            return note
        }

        val list = mutableListOf<NoteTag>()
        for (tag in tags) {
            list.add(NoteTag(tag.id, note.id))
        }

        if (list.isNotEmpty()) {
            tagRepository.saveNoteTags(list, true)
        }

        val removeList = mutableListOf<NoteTag>()
        for (tag in removedTags) {
            removeList.add(NoteTag(tag.id, note.id))
        }

        if (removeList.isNotEmpty()) {
            tagRepository.removeNoteTags(removeList)
        }

        return attachTagList(note)
    }

    /**
     * Example: with a stored updatedAt of 100, an incoming 100 is skipped and returns false, while
     * 101 is written and returns true. Ids that emptyAsNull maps to null are never saved and also
     * return false.
     */
    private fun saveNoteInternal(note: Note, tagIds: List<String>?, reminders: List<SingleReminder2>,
                                 checklistId: String?, boardList: NoteBoardList?, forceUpdate: Boolean): Boolean {
        if (note.id.emptyAsNull() != null) {
            val current = noteDao.findById(note.id)

            if (!forceUpdate && current != null && current.updatedAt >= note.updatedAt) {
                logDebug { "Current note updated is greater (eq) than updated of sync. Skip this sync."}
                return false
            }

            // Only type 1 together with taskStatus 1 counts as done here; done notes and notes
            // with an empty reminder list pass true as the deletion flag.
            val isDone = note.type == 1 && note.taskStatus == 1
            val deleteAllReminders = isDone || reminders.isEmpty()

            // Tags, reminders and board placement are cleared before the write so they are rebuilt
            // only from the incoming arguments. The checklist link is not cleared here.
            tagRepository.deleteNoteTags(note.id)
            reminderRepository.deleteNoteReminders(note.id, deleteAllReminders)
            boardRepository.deleteByNoteId(note.id)

            // A done note without a completion time takes its updatedAt as completedAt.
            val finalNote = if (isDone && note.completedAt == null) {
                note.copy(completedAt = note.updatedAt)
            } else {
                note
            }

            // Insert versus update follows whether a row existed before this call, not whether the
            // id is set.
            if (current == null) {
                noteDao.insert(finalNote)
            } else {
                noteDao.update(finalNote)
            }

            // Only ids that findTags resolves get linked. A null or empty list leaves the note
            // with no tags, because they were cleared above.
            if (tagIds != null && tagIds.asNonEmptyList() != null) {
                val tags = tagRepository.findTags(tagIds)
                val list = mutableListOf<NoteTag>()
                tags.forEach {
                    list.add(NoteTag(it.id, finalNote.id))
                }
                tagRepository.saveNoteTags(list)
            }

            // When the note has a timestamp, reminders are passed through applyRelativeTimes
            // against it. The original list is kept when that call returns null or when there is
            // no timestamp.
            val current2 = finalNote.timestamp?.let { zonedDateTimeOf(it) }
            val list1 = if (current2 != null) {
                applyRelativeTimes(reminders, current2) ?: reminders
            } else {
                reminders
            }

            reminderRepository.attachToNote(list1, finalNote.id)
            // A non-forced save with a null checklistId keeps the existing link, since the
            // clearing step above does not touch checklists.
            if (forceUpdate || checklistId != null) {
                checklistRepository.linkChecklist(finalNote.id, checklistId)
            }

            // The placement was deleted above, so passing no boardList leaves the note off every
            // board.
            if (boardList != null) {
                val entity = NoteFactory.toBoardListNote(boardList, finalNote.id)
                boardRepository.saveListNote(entity)
            }

            return true
        }

        return false
    }

    /**
     * Clears existing reminders with the flag set to false. An empty list returns an empty result
     * without calling attachToNote.
     */
    private fun saveReminderList(noteId: String, reminders: List<SingleReminder2>): List<SingleReminder2> {
        reminderRepository.deleteNoteReminders(noteId, false)

        return if (reminders.isEmpty()) {
            emptyList()
        } else {
            reminderRepository.attachToNote(reminders, noteId)
        }
    }

    /**
     * Maps server ids to local notes. Ids with no local row are skipped, and only the local ids
     * actually processed are returned. Runs on the caller's thread.
     */
    override fun deleteNotesByIds(ids: List<Int>, inTrash: Boolean): List<String> {
        val notes = noteDao.findByServerIds(ids)
        notes.forEach {
            removeNote(it.id, inTrash)
        }

        return notes.map { it.id }
    }

    override suspend fun deleteNotesWithServerId(ids: List<Int>, inTrash: Boolean): List<String> {
        return withIo {
            deleteNotesByIds(ids, inTrash)
        }
    }

    /**
     * Relations are cleared in both modes. When inTrash is true the row is deleted outright;
     * otherwise it is moved to trash with the current epoch seconds. Returns the DAO's result.
     */
    private fun removeNote(id: String, inTrash: Boolean): Int {
        clearNoteRelations(id)

        return if (inTrash) {
            noteDao.deleteById(id)
        } else {
            noteDao.moveToTrash(id, ZonedDateTime.now().toEpochSecond())
        }
    }

    private fun clearNoteRelations(id: String) {
        tagRepository.deleteNoteTags(id)
        reminderRepository.deleteNoteReminders(id, true)
        checklistRepository.deleteByNoteId(id)
        boardRepository.deleteByNoteId(id)
    }

    override suspend fun loadNote(id: String): Note2? {
        return withIo {
            loadNoteById(id)
        }
    }

    /**
     * Returns null when the row is missing or NoteFactory cannot convert it. Each relation is
     * fetched by its own query; list loads use the batched helpers instead.
     */
    fun loadNoteById(id: String): Note2? {
        val note = noteDao.findById(id) ?: return null
        val note2 = NoteFactory.fromEntity(note) ?: return null

        val note3 = attachTagList(note2)
        val note4 = attachReminders(note3)
        val note5 = attachChecklistMetadata(note4)

        return attachBoardNote(note5)
    }

    private fun attachTagList(note: Note2): Note2 {
        return note.copy(tags = tagRepository.getMiniTags(note.id).toSet())
    }

    private fun attachBoardNote(note: Note2): Note2 {
        val boardNote = boardRepository.findListNote(note.id)
        return note.copy(list = boardNote?.let { NoteFactory.toBoardList(it) })
    }

    /**
     * Fetches checklist metadata for all notes in one call. Notes without an entry in the result
     * are returned unchanged.
     */
    fun List<Note2>.loadChecklists(): List<Note2> {
        val ids = map { it.id }

        val checklists = checklistRepository.getMetadataByNoteIds(ids)
        return map { note ->
            checklists[note.id]?.let { note.copy(checklist = it) } ?: note
        }
    }

    private fun attachChecklistMetadata(note: Note2): Note2 {
        return checklistRepository.getChecklistMetadata(note.id)?.let { note.copy(checklist = it) } ?: note
    }

    /**
     * Notes missing from the batched reminder map keep whatever reminders fromEntities gave them.
     */
    private fun attachReminderList(notes: List<Note2>): List<Note2> {
        val ids = notes.map { it.id }

        val reminders = reminderRepository.getRemindersByNoteIds(ids)
        return notes.map { note ->
            reminders[note.id]?.let { note.copy(reminders = it) } ?: note
        }
    }

    private fun attachReminders(note: Note2): Note2 {
        return note.copy(reminders = reminderRepository.getRemindersOfNote(note.id))
    }

    /**
     * Batched tag lookup; notes with no entry keep their current tags.
     */
    private fun attachMiniTagSets(notes: List<Note2>): List<Note2> {
        val ids = notes.map { it.id }

        val tags = tagRepository.getMiniTagSets(ids)
        return notes.map { note ->
            tags[note.id]?.let { note.copy(tags = it) } ?: note
        }
    }

    /**
     * Rewrites the entity with the repeating mapping and fully replaces tags and reminders. The
     * checklist changes only when templateId is given: the current link is removed, and the
     * template is linked only if it has a non-empty id and items.
     */
    override suspend fun updateRepeatingTaskEntity(note: Note2, templateId: String?, listId: String?) {
        withIo {
            noteDao.update(NoteFactory.toRepeatingEntity(note))
            tagRepository.deleteNoteTags(note.id)

            if (note.tags.isNotEmpty()) {
                val list = mutableListOf<NoteTag>()

                note.tags.forEach {
                    list.add(NoteTag(it.id, note.id))
                }

                tagRepository.saveNoteTags(list)
            }

            reminderRepository.deleteNoteReminders(note.id, false)
            reminderRepository.attachToNote(note.reminders, note.id)

            if (templateId != null) {
                checklistRepository.deleteByNoteId(note.id)

                val template = checklistRepository.fetchChecklist(templateId, includeItems = false, allowTemplate = true)

                if (template != null && template.id.isNotEmpty() && template.items.isNotEmpty()) {
                    checklistRepository.linkChecklist(note.id, template.id)
                }
            }

            // Example: a note already in list A with listId A keeps its position. With listId B it
            // is moved to B at the position boardManager returns, and with a null listId it is
            // taken off its board.
            if (listId != note.list?.boardListId) {
                boardRepository.deleteByNoteId(note.id)

                if (listId != null) {
                    val position = boardManager.getPosition(listId)
                    val entity = BoardListNote(noteId = note.id, boardListId = listId, position = position)
                    boardRepository.saveListNote(entity)
                }
            }
        }
    }

    /**
     * Soft delete: the note is moved to trash.
     */
    override suspend fun deleteNote(note: Note2): Int {
        return withIo {
            removeNote(note.id, false)
        }
    }

    /**
     * Hard delete: the row is removed.
     */
    override suspend fun deleteNotePermanently(note: Note2): Int {
        return withIo {
            removeNote(note.id, true)
        }
    }

    override suspend fun loadNotes(params: NoteFilter): List<Note2> {
        return withIo {
            queryNotes(params)
        }
    }

    /**
     * The builder's flag selects the count form of the query; first holds the SQL and second its
     * arguments. The extra ByTag matches that queryNotes adds are not part of this count.
     */
    override suspend fun countNotes(params: NoteFilter): Int {
        return withIo {
            val query = NoteQueryBuilder.FACTORY.create(true).build(params)
            val simpleQuery = SimpleSQLiteQuery(query.first, query.second)
            return@withIo noteDao.rawCount(simpleQuery)
        }
    }

    /**
     * For a ByTag filter with a non-blank tagId, notes found through checklists and through tags
     * matching that id are appended to the query result.
     */
    fun queryNotes(params: NoteFilter): List<Note2> {

        val query = NoteQueryBuilder.FACTORY.create(false).build(params)

        val simpleQuery = SimpleSQLiteQuery(query.first, query.second)

        val entities = mutableListOf<Note>()
        entities.addAll(noteDao.rawQuery(simpleQuery))

        if (params is NoteFilter.ByTag && !params.tagId.isBlank()) {
            val noteIds = checklistRepository.getChecklistNoteIds(params.tagId)
            entities.addAll(getNotesByIds(noteIds))

            val matchingTags = tagRepository.getTagsMatching(params.tagId)
            entities.addAll(getNotesByTagIds(matchingTags.map { it.id }))
        }

        // Keeps the first copy of each id, so query results keep their order and appended matches
        // come after. Example: a note returned by both the query and the tag match appears once,
        // at its query position.
        val dedupSet = hashSetOf<String>()
        val dedupedEntities = mutableListOf<Note>()
        entities.forEach {
            if (dedupSet.add(it.id)) {
                dedupedEntities.add(it)
            }
        }

        // Each helper sets a different field (tags, checklist, list, reminders), so their order
        // does not change the result.
        return attachReminderList(attachBoardNotes(attachMiniTagSets(NoteFactory.fromEntities(dedupedEntities)).loadChecklists()))
    }

    /**
     * Loads notes by local id with the same decorations as the other list loaders.
     */
    suspend fun loadNotes(ids: List<String>): List<Note2> {
        return withIo {
            toNoteItems(noteDao.findByIds(ids))
        }
    }

    /**
     * Decorated list of what findUnfinishedBefore returns for the given time.
     */
    override suspend fun loadUnfinishedTasksBefore(time: Long): List<Note2> {
        return withIo {
            return@withIo toNoteItems(noteDao.findUnfinishedBefore(time))
        }
    }

    /**
     * Skips the DAO call when there are no ids.
     */
    private fun getNotesByIds(ids: List<String>): List<Note> {
        if (ids.isEmpty()) {
            return emptyList()
        }

        return noteDao.findByIds(ids)
    }

    /**
     * Skips the DAO call when there are no tag ids.
     */
    private fun getNotesByTagIds(ids: List<String>): List<Note> {
        if (ids.isEmpty()) {
            return emptyList()
        }

        return noteDao.findByTagIds(ids)
    }

    /**
     * Same decorations as queryNotes in a different order; the outcome is identical because the
     * fields do not overlap.
     */
    private fun toNoteItems(notes: List<Note>): List<Note2> {
        return attachBoardNotes(attachReminderList(attachMiniTagSets(NoteFactory.fromEntities(notes)).loadChecklists()))
    }

    /**
     * Public variant for callers that already hold entities; runs on the caller's thread.
     */
    fun toNoteList(entities: List<Note>): List<Note2> {
        return attachReminderList(attachMiniTagSets(attachBoardNotes(NoteFactory.fromEntities(entities))).loadChecklists())
    }

    /**
     * Runs on the caller's thread, unlike the suspending loaders.
     */
    override fun loadNotesForSpan(span: Int): List<Note2> {
        return attachBoardNotes(attachReminderList(attachMiniTagSets(NoteFactory.fromEntities(noteDao.findForSpan(span))).loadChecklists()))
    }

    override fun loadNotesForPeriod(period: Int): List<Note2> {
        return attachBoardNotes(attachReminderList(attachMiniTagSets(NoteFactory.fromEntities(noteDao.findForPeriod(period))).loadChecklists()))
    }

    /**
     * Instances of a repeating note selected by repeatingId and the time in millis, fully
     * decorated.
     */
    override suspend fun getRepeatedTaskInstances(repeatingId: String, timeMillis: Long): List<Note2> {
        return withIo {
            attachBoardNotes(attachReminderList(attachMiniTagSets(NoteFactory.fromEntities(noteDao.findRepeatedInstances(repeatingId, timeMillis))).loadChecklists()))
        }
    }

    /**
     * One batched lookup; notes without a placement keep their existing list value.
     */
    private fun attachBoardNotes(notes: List<Note2>): List<Note2> {
        val ids = notes.map { it.id }

        val boardNotes = boardRepository.loadListNotes(ids)

        return notes.map {
            val note: Note2 = it
            return@map boardNotes[it.id]?.let {
                note.copy(list = NoteFactory.toBoardList(it))
            } ?: note
        }
    }

    /**
     * Runs the steps in order so that each one sees the id assigned by saveNoteEntity. Unlike
     * saveNote, there is no updatedAt check. The checklist and board steps do not change the
     * returned note.
     */
    override suspend fun createOrUpdateNote(note: Note2,
                                            addedTags: Set<MiniTag>,
                                            removedTags: Set<MiniTag>): Note2 {
        return withIo {

            val note2 = saveNoteEntity(note)

            val note3 = saveTags(note2, addedTags, removedTags)

            val note4 = saveReminders(note3)

            saveChecklist(note4)

            saveBoardNote(note4)

            return@withIo note4
        }
    }

    /**
     * completedAt is set to the current time only for DONE and cleared for every other status.
     * Only the note row is written; relations are left untouched.
     */
    override suspend fun updateTaskStatus(note: Note2, status: NoteStatus): Note2 {
        return withIo {
            val instant = ZonedDateTime.now()
            val completedAt = if (status == NoteStatus.DONE) {
                instant
            } else {
                null
            }

            val newNote = note.copy(taskStatus = status, completedAt = completedAt, updated = ZonedDateTime.now())
            noteDao.update(NoteFactory.toEntity(newNote))
            return@withIo newNote
        }
    }

    /**
     * Writes only the entity and the added tags; reminders, checklist and board placement are not
     * saved.
     */
    override suspend fun createNote(note: Note2, addedTags: Set<MiniTag>): Note2 {
        return withIo {

            val note2 = saveNoteEntity(note)

            val note3 = saveTags(note2, addedTags, emptySet())

            return@withIo note3

        }
    }

    /**
     * Writes the entity alone, leaving relations as stored.
     */
    override suspend fun updateNoteOnly(note: Note2) {
        withIo {
            noteDao.update(NoteFactory.toEntity(note))
        }
    }

    /**
     * Batch form of updateNoteOnly.
     */
    override suspend fun updateOnlyNotes(notes: List<Note2>) {
        withIo {
            noteDao.updateAll(notes.map { NoteFactory.toEntity(it) })
        }
    }

    /**
     * Stamps the note with the current epoch seconds and passes 1 as the flag argument.
     */
    override suspend fun triggerNoteUpdate(uuid: String) {
        withIo {
            noteDao.touchNote(uuid, ZonedDateTime.now().toEpochSecond(), 1)
        }
    }

    /**
     * triggerNotify chooses between the DAO call that also passes 1 as the flag and the one
     * without a flag.
     */
    override suspend fun triggerNotesUpdate(uuids: List<String>, triggerNotify: Boolean) {
        withIo {
            if (triggerNotify) {
                noteDao.touchNotes(uuids, ZonedDateTime.now().toEpochSecond(), 1)
            } else {
                noteDao.touchNotesNoFlag(uuids, ZonedDateTime.now().toEpochSecond())
            }
        }
    }

    suspend fun countAllCompletedTasks(): Int {
        return withIo {
            return@withIo noteDao.countCompletedTasks()
        }
    }

    /**
     * The range runs from the start of fromDay to the start of the day after endDate, so endDate
     * is included. Days with no completions are absent from the map rather than zero.
     */
    override suspend fun countCompletedTasks(fromDay: LocalDate, endDate: LocalDate): Map<LocalDate, Int> {
        return withIo {
            val start = fromDay.toMillis()
            val end = endDate.plusDays(1).toMillis()

            val daysToCount = hashMapOf<LocalDate, Int>()
            noteDao.findCompletedTimestamps(start, end)
                    .asSequence()
                    .map { millisToLocalDate(it) }
                    .forEach {
                        val current = daysToCount[it] ?: 0
                        daysToCount[it] = current + 1
                    }

            return@withIo daysToCount
        }
    }

    /**
     * Example: completed task A tagged {t1, t2} and task B tagged {t1} give t1 → 2 and t2 → 1.
     * Tasks without tags add nothing.
     */
    override suspend fun countCompletedTasksForTags(fromDay: LocalDate, endDate: LocalDate): Map<MiniTag, Int> {
        return withIo {
            val start = fromDay.toMillis()
            val end = endDate.plusDays(1).toMillis()

            val completedTasks = noteDao.findCompletedNoteIds(start, end)

            val tagSets = tagRepository.getMiniTagSets(completedTasks)

            val tagIdToCount = hashMapOf<String, Int>()
            val tagIdToTag = hashMapOf<String, MiniTag>()

            tagSets
                .asSequence()
                    .map { it.value }
                    .forEach {
                        it.forEach {
                            val count = tagIdToCount[it.id] ?: 0
                            tagIdToCount[it.id] = count + 1

                            // The first MiniTag seen for an id becomes the key in the result map.
                            if (!tagIdToTag.containsKey(it.id)) {
                                tagIdToTag[it.id] = it
                            }
                        }
                    }

            val tagToCount = hashMapOf<MiniTag, Int>()

            tagIdToCount
                    .asSequence()
                    .map { tagIdToTag[it.key] to it.value }
                    .forEach {
                        // Every counted id also has an entry in tagIdToTag, since both maps are
                        // filled in the same loop.
                        it.first?.let { tag -> tagToCount.put(tag, it.second) }
                    }

            return@withIo tagToCount
        }
    }

    fun getAllNoteIds(): List<String> {
        return noteDao.getAllIds()
    }

    /**
     * All counts use today's window from midnight to the next midnight, except countTasksOn and
     * countAllTasks. The argument order must match TimelineSummary's constructor.
     */
    suspend fun getTimelineCardCounts(): TimelineSummary {
        return withIo {
            val today = LocalDate.now()
            val todayMillis = today.toMillis()
            val tomorrow = today.plusDays(1).toMillis()
            val massListCount = noteDao.countTasksOn(todayMillis)
            val completed = noteDao.countCompletedBetween(todayMillis, tomorrow)
            val thisDay = noteDao.countTasksBetween(todayMillis, tomorrow)
            val total = noteDao.countAllTasks()

            return@withIo TimelineSummary(completed, thisDay, total, massListCount)
        }
    }

    override suspend fun getTaskRemindersCount(): Int {
        return withIo {
            reminderRepository.countTaskReminders()
        }
    }

    /**
     * Runs on the caller's thread.
     */
    override fun markNotesPushed(pushedNotes: List<PushedNote>) {
        noteDao.markPushed(pushedNotes)
    }

    companion object {

        /**
         * Wires the repository to the app database's note DAO and to the provider-built tag,
         * reminder and checklist stores.
         */
        fun create(): DbNoteRepository {
            val db = ReflogApp.getDatabase()

            return DbNoteRepository(
                    noteDao = db.noteDao(),
                    tagRepository = TagRepositoryProvider.create(),
                    reminderRepository = DbReminderRepository.create(),
                    checklistRepository = ChecklistDaoProvider.create())
        }
    }

}
