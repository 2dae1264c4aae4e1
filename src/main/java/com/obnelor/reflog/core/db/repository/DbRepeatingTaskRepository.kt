/*
 * Stores repeating tasks in the local database and assembles them into RepeatingTask2 models by
 * joining tags, reminder patterns, a checklist and a board list from their own repositories.
 * Single reads go through toModel, and list reads go through toModels, which fetches each kind of
 * related data with one batched call keyed by task id. Writes persist the task row first and then
 * rewrite each relation through the set* helpers, which return the updated copy so the calls can
 * be chained. Deletion clears the tags, checklist, reminder patterns and board link before marking
 * the row deleted. Most public methods run their database work inside withIo.
 */
package com.obnelor.reflog.core.db.repository

import com.obnelor.reflog.ReflogApp
import com.obnelor.reflog.core.db.entity.BoardListRepeatingTask
import com.obnelor.reflog.core.db.entity.ChecklistMetadata
import com.obnelor.reflog.core.db.entity.MiniTag
import com.obnelor.reflog.core.db.entity.RepeatingTask
import com.obnelor.reflog.core.db.entity.RepeatingTaskInstance
import com.obnelor.reflog.core.db.entity.RepeatingTaskTag
import com.obnelor.reflog.features.task.repeating.RepeatingTask2
import com.obnelor.reflog.features.task.repeating.RepeatingTaskMapper
import com.obnelor.reflog.datetime.asNonEmptyList
import com.obnelor.reflog.datetime.generateUuid
import com.obnelor.reflog.datetime.withIo
import app.ui.util.emptyAsNull
import org.threeten.bp.ZonedDateTime

class DbRepeatingTaskRepository(
        private val tagRepository: TagRepository,
        private val checklistRepository: ChecklistDao,
        private val boardRepository: BoardRepository
): RepeatingTaskRepository {

    /**
     * The DAO is fetched from the app-wide database once, when the repository is constructed.
     */
    private val repeatingTaskDao = ReflogApp.getDatabase().repeatingTaskDao()

    /**
     * Issues one lookup per relation for this single task; list reads use toModels so they do not
     * pay this cost per task.
     */
    private fun toModel(t: RepeatingTask): RepeatingTask2 {
        return RepeatingTaskMapper.toModel(t)
                .attachTags()
                .attachReminderPatterns()
                .attachChecklist()
                .attachBoardList()
    }

    private fun loadTask(id: String): RepeatingTask2? {
        return repeatingTaskDao.findById(id)?.run(::toModel)
    }

    private fun RepeatingTask2.attachBoardList(): RepeatingTask2 {
        // A task with no board-list row gets null here, which replaces any boardList the mapper
        // produced.
        return this.copy(boardList = boardRepository.getRepeatingTask(this.taskId)?.boardListId)
    }

    private fun List<RepeatingTask2>.attachBoardLists(): List<RepeatingTask2> {
        val map = boardRepository.getRepeatingTasksByIds(this.map { it.taskId })
        return this.map {
            // Unlike the single version, a task missing from the batch map is returned as mapped.
            // For ids [a, b] where only a has a row, a gets its list id and b keeps its mapper
            // value.
            it.copy(boardList = (map[it.taskId] ?: return@map it).boardListId)
        }
    }

    private fun RepeatingTask2.attachChecklist(): RepeatingTask2 {
        // A missing checklist keeps the existing value instead of clearing it.
        return checklistRepository.getForRepeatingTask(this.taskId)?.run { this@attachChecklist.copy(checklist = this) } ?: this
    }

    private fun List<RepeatingTask2>.attachChecklists(): List<RepeatingTask2> {
        val map = checklistRepository.getForRepeatingTasks(this.map { it.taskId })
        return this.map {
            it.copy(checklist = map[it.taskId] ?: return@map it)
        }
    }

    private fun RepeatingTask2.attachReminderPatterns(): RepeatingTask2 {
        // toSet collapses duplicate pattern strings into one entry.
        val patterns = repeatingTaskDao.getReminderPatterns(this.taskId).map { it.pattern }.toSet()
        return this.copy(reminders = patterns)
    }

    private fun List<RepeatingTask2>.attachReminderPatterns(): List<RepeatingTask2> {
        val patterns = repeatingTaskDao.getReminderPatternsForTasks(this.map { it.taskId }).groupBy { it.taskId }

        return this.map {
            // Tasks with no pattern rows are returned unchanged rather than given an empty set.
            it.copy(reminders = patterns[it.taskId]?.mapTo(HashSet()) { pattern -> pattern.pattern } ?: return@map it)
        }
    }

    private fun RepeatingTask2.attachTags(): RepeatingTask2 {
        val tags = tagRepository.getRepeatingTaskTags(this.taskId)
        // Always overwrites tags, even with an empty set, whereas the list version leaves tasks
        // without entries untouched.
        return this.copy(tags = tags.toSet())
    }

    private fun List<RepeatingTask2>.attachTags(): List<RepeatingTask2> {
        val tags = tagRepository.getRepeatingTaskTagsMap(this.map { it.taskId })

        return this.map {
            it.copy(tags = tags[it.taskId] ?: return@map it)
        }
    }

    /**
     * The attach order differs from toModel, but each step writes a separate field, so the order
     * does not change the result.
     */
    private fun List<RepeatingTask>.toModels(): List<RepeatingTask2> {
        return RepeatingTaskMapper.toModels(this)
                .attachReminderPatterns()
                .attachTags()
                .attachChecklists()
                .attachBoardLists()
    }

    private fun RepeatingTask2.setBoardList(boardListId: String?): RepeatingTask2 {
        // The existing link is removed first, so null simply unlinks the task and a non-null id
        // replaces the link.
        boardRepository.deleteRepeatingTask(this.taskId)

        if (boardListId != null) {
            boardRepository.saveRepeatingTask(BoardListRepeatingTask(repeatingTaskId = this.taskId, boardListId = boardListId))
        }

        return this.copy(boardList = boardListId)
    }

    private fun RepeatingTask2.setChecklist(checklist: ChecklistMetadata?): RepeatingTask2 {
        // A task without an id has no row to link to, so it is returned unchanged and nothing is
        // written.
        if (this.taskId.isEmpty()) {
            return this
        }

        // A null checklist passes a null id to the checklist repository.
        checklistRepository.setForRepeatingTask(this.taskId, checklist?.id)
        return this.copy(checklist = checklist)
    }

    private fun RepeatingTask2.setReminderPatterns(inputReminders: Set<String>): RepeatingTask2 {
        if (this.taskId.isEmpty()) {
            return this
        }

        repeatingTaskDao.replaceReminderPatterns(this.taskId, inputReminders)
        return this.copy(reminders = inputReminders)
    }

    private fun RepeatingTask2.setTags(addTags: Set<MiniTag>, removeTags: Set<MiniTag>): RepeatingTask2 {
        if (this.taskId == "") {
            return this
        }

        // When both sets are empty, the writes and the tag reload are skipped.
        if (addTags.isNotEmpty() || removeTags.isNotEmpty()) {
            // Additions run before deletions, so a tag that appears in both sets is added and then
            // deleted.
            tagRepository.addRepeatingTaskTags(addTags.map { RepeatingTaskTag(tagId = it.id, taskId = this.taskId) }, true)
            tagRepository.deleteRepeatingTaskTags(removeTags.map { RepeatingTaskTag(tagId = it.id, taskId = this.taskId) })

            // Tags are reloaded from storage rather than computed from the two sets, so the result
            // reflects what was actually stored.
            return this.attachTags()
        }

        return this
    }

    /**
     * The row itself is soft-deleted last, stamped with the current time in epoch seconds.
     */
    private fun removeTaskData(taskId: String) {
        tagRepository.removeRepeatingTaskTags(taskId)
        checklistRepository.setForRepeatingTask(taskId, null)
        repeatingTaskDao.deleteReminderPatterns(taskId)
        boardRepository.deleteRepeatingTask(taskId)
        repeatingTaskDao.markDeleted(taskId, ZonedDateTime.now().toEpochSecond())
    }

    /**
     * Upserts a full entity together with raw relation values and returns the reloaded model. An
     * id that emptyAsNull maps to null aborts before any write.
     */
    fun saveTask(
            entity: RepeatingTask,
            tags: List<String>?,
            reminderPatterns: List<String>,
            checklistId: String?,
            boardListId: String?): RepeatingTask2? {

        if (entity.id.emptyAsNull() == null) {
            return null
        }

        // Tags and the board link are cleared up front, so null tags or a null boardListId leave
        // the task with none. The checklist is not cleared, so a null checklistId keeps the
        // existing one.
        tagRepository.removeRepeatingTaskTags(entity.id)
        boardRepository.deleteRepeatingTask(entity.id)

        // The choice between insert and update depends on whether a row with this id already
        // exists.
        if (repeatingTaskDao.findById(entity.id) == null) {
            repeatingTaskDao.insert(entity)
        } else {
            repeatingTaskDao.update(entity)
        }

        // Tags arrive as strings and are resolved through findTags; a null or empty list adds
        // nothing.
        if (tags != null && tags.asNonEmptyList() != null) {
            val tagRelations = tagRepository.findTags(tags)
                    .map { RepeatingTaskTag(tagId = it.id, taskId = entity.id) }
            tagRepository.addRepeatingTaskTags(tagRelations)
        }

        // Patterns are always replaced, so an empty list clears them.
        repeatingTaskDao.replaceReminderPatterns(entity.id, reminderPatterns)

        if (checklistId != null) {
            checklistRepository.setForRepeatingTask(entity.id, checklistId)
        }

        if (boardListId != null) {
            boardRepository.saveRepeatingTask(BoardListRepeatingTask(repeatingTaskId = entity.id, boardListId = boardListId))
        }

        // The model is reloaded so that it reflects the stored relations rather than the
        // arguments.
        return loadTask(entity.id)
    }

    override suspend fun getForTag(tagId: String): List<RepeatingTask2> = withIo {
        repeatingTaskDao.getForTag(tagId).toModels()
    }

    override suspend fun search(query: String): List<RepeatingTask2> = withIo {
        repeatingTaskDao.search(query).toModels()
    }

    override suspend fun getById(id: String): RepeatingTask2? = withIo { loadTask(id) }

    override suspend fun createTask(task: RepeatingTask2, tags: Set<MiniTag>): RepeatingTask2? {
        // Only tasks without an id are accepted; the id is generated here.
        if (task.taskId.isNotEmpty()) return null

        return task.copy(
                taskId = generateUuid()
        ).let { t ->
            withIo {
                // The row must exist before the relations are written, and because t now carries
                // the generated id, the set* guards let the writes through.
                repeatingTaskDao.insert(RepeatingTaskMapper.toEntity(t))

                t
                        .setTags(tags, setOf())
                        .setReminderPatterns(task.reminders)
                        .setChecklist(task.checklist)
                        .setBoardList(task.boardList)
            }
        }
    }

    override suspend fun getActiveCount(): Int = withIo {
        repeatingTaskDao.getActiveCount()
    }

    /**
     * Tags are always applied from the add and remove sets. The other relations are rewritten only
     * when the update records a change under the keys "reminders", "checklist" or "list_id";
     * otherwise the stored relation is left untouched.
     */
    override suspend fun updateTask(task: TaskUpdate, addTags: Set<MiniTag>, removeTags: Set<MiniTag>): RepeatingTask2? {
        val updatedTask = task.updatedTask
        if (updatedTask.taskId.isEmpty()) return null

        return withIo {
            repeatingTaskDao.update(RepeatingTaskMapper.toEntity(updatedTask))

            updatedTask
                    .setTags(addTags, removeTags)
                    .run {
                        // A recorded change with a null value clears the patterns by passing an
                        // empty set.
                        task.change<Collection<String>?>("reminders")?.let { change ->
                            setReminderPatterns(change.value?.toSet() ?: setOf())
                        } ?: this
                    }
                    .run {
                        task.change<ChecklistMetadata?>("checklist")?.let { change ->
                            setChecklist(change.value)
                        } ?: this
                    }
                    .run {
                        // A recorded change with a null value unlinks the board list.
                        task.change<String?>("list_id")?.let { change ->
                            setBoardList(change.value)
                        } ?: this
                    }
        }
    }

    /**
     * Keeps only rows whose serverId is null and maps them without any attach step, so the
     * relations are whatever the mapper sets.
     */
    override suspend fun getForTaskGenerator(): List<RepeatingTask2> = withIo {
        repeatingTaskDao.getAll()
                .asSequence()
                .filter { it.serverId == null }
                .toList()
                .run {
                    RepeatingTaskMapper.toModels(this)
                }
    }

    override suspend fun getTaskInstances(taskId: String, lastCreated: Long): List<RepeatingTaskInstance> = withIo {
        repeatingTaskDao.getTaskInstances(taskId, lastCreated)
    }

    override suspend fun insertTaskInstances(instances: List<RepeatingTaskInstance>) = withIo {
        repeatingTaskDao.insertTaskInstances(instances)
    }

    override suspend fun updateLastCreated(taskId: String, lastCreated: Long) {
        // Unlike the neighbouring methods, this returns Unit rather than the DAO result.
        withIo {
            repeatingTaskDao.updateLastCreated(taskId, lastCreated)
        }
    }

    override suspend fun deleteTaskInstances(taskId: String, tasks: List<String>) = withIo {
        repeatingTaskDao.deleteTaskInstances(taskId, tasks)
    }

    override suspend fun triggerUpdates(ids: List<String>) = withIo {
        // Stamps every id in the list with the same current epoch second.
        repeatingTaskDao.markUpdated(ids, ZonedDateTime.now().toEpochSecond())
    }

    override suspend fun getAll(): List<RepeatingTask2> = withIo {
        repeatingTaskDao.getAll().toModels()
    }

    override suspend fun getByIds(taskIds: List<String>): List<RepeatingTask2> {
        // An empty id list returns at once, avoiding both the query and the withIo call.
        if (taskIds.isEmpty()) {
            return emptyList()
        }

        return withIo {
            repeatingTaskDao.getByIds(taskIds).toModels()
        }
    }

    /**
     * This method is not suspend and does not use withIo, so the database work runs on the
     * caller's thread. It returns the local id of the removed task, or null when no row has that
     * server id.
     */
    override fun deleteByServerId(serverId: Int): String? {
        return repeatingTaskDao.findByServerId(serverId)?.let { task ->
            removeTaskData(task.id)
            task.id
        }
    }

    override suspend fun deleteTask(taskId: String) = withIo {
        removeTaskData(taskId)
    }

    override suspend fun deleteTasksWithServerIds(serverIds: List<Int>): List<String> = withIo {
        // Server ids with no matching row are dropped, so the result can be shorter than the
        // input; for [5, 9] with only 5 stored, the result is the local id for 5.
        serverIds.mapNotNull {
            deleteByServerId(it)
        }
    }


    companion object Factory {
        /**
         * Returns the companion object itself.
         */
        val factory: Factory get() = this

        fun create(): DbRepeatingTaskRepository {
            // The board repository is supplied by NoteDaoProvider.create().
            return DbRepeatingTaskRepository(
                    TagRepositoryProvider.create(),
                    ChecklistDaoProvider.create(),
                    NoteDaoProvider.create())
        }
    }
}
