package com.obnelor.reflog.features.task.repeating

import app.ui.util.emptyAsNull
import com.obnelor.reflog.ReflogApp
import com.obnelor.reflog.analytics.Analytics
import com.obnelor.reflog.analytics.AnalyticsEvent2
import com.obnelor.reflog.core.db.entity.RepeatingTaskInstance
import com.obnelor.reflog.core.db.repository.ChecklistDaoProvider
import com.obnelor.reflog.core.db.repository.DbNoteRepository
import com.obnelor.reflog.core.db.repository.DbRepeatingTaskRepository
import com.obnelor.reflog.core.db.repository.NoteDaoProvider
import com.obnelor.reflog.datetime.epochToLocalDate
import com.obnelor.reflog.datetime.epochToZonedDateTime
import com.obnelor.reflog.datetime.logDebug
import com.obnelor.reflog.datetime.logInfo
import com.obnelor.reflog.datetime.minutesBetween
import com.obnelor.reflog.features.board.NoteBoardRepository
import com.obnelor.reflog.features.checklist.ChecklistFormatter
import com.obnelor.reflog.features.note.Note2
import com.obnelor.reflog.features.note.NoteBoardList
import com.obnelor.reflog.features.reminders.getRepeatingTaskValidityForDay
import com.obnelor.reflog.features.timeline.toEpochMillis
import com.obnelor.reflog.features.user.preferences.UserJourneyTracker
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime

class TaskGenerator {

    private val repeatingTaskRepository = DbRepeatingTaskRepository.create()
    private val noteRepository = DbNoteRepository.create()
    private val checklistDao = ChecklistDaoProvider.create()
    private val noteBoardRepository = NoteBoardRepository(
            noteRepository,
            NoteDaoProvider.create()
    )
    private val eventLogger = ReflogApp.getInstance().eventBus

    suspend fun createTaskEntities(taskId: String, from: LocalDate, untilIncluding: LocalDate): TaskUpdateResult {
        // An empty range (from after untilIncluding) is a failure, not a zero-count success.
        if (from > untilIncluding) {
            eventLogger.debug("Task Generator: from > untilIncluding: $from, $untilIncluding")
            return TaskUpdateResult(false)
        }

        val task = repeatingTaskRepository.getById(taskId)
        if (task === null) {
            eventLogger.debug("Task Generator: task is null")
            Analytics.track(AnalyticsEvent2.AppUpdateTracker.taskNotFound())
            return TaskUpdateResult(false)
        }

        // Entities are generated locally only for tasks that have no serverId.
        if (task.serverId != null) {
            eventLogger.debug("Task Generator: task is synced. Don't create entities")
            Analytics.track(AnalyticsEvent2.AppUpdateTracker.taskSynced())
            return TaskUpdateResult(false)
        }

        if (task.deleted) {
            eventLogger.debug("Task Generator: task is deleted")
            Analytics.track(AnalyticsEvent2.AppUpdateTracker.taskDeleted())
            return TaskUpdateResult(false)
        }

        if (RepeatingTaskMapper.isExpired(task, from)) {
            eventLogger.debug("Task is expired. from: $from, expiry: ${task.endTimestamp}")
            return TaskUpdateResult(false)
        }

        // Days that already have an instance from `from` onward are skipped, so rerunning over an
        // overlapping range creates no duplicate notes. Instances are stored in epoch seconds.
        val datesToSkip = repeatingTaskRepository.getTaskInstances(taskId, from.atStartOfDay(ZoneId.systemDefault()).toEpochSecond())
                .map { it.timestamp.epochToLocalDate() }
                .toSet()
        logDebug { "Dates to skip: $datesToSkip" }

        val taskEntities = mutableListOf<Note2>()
        var createdAt = ZonedDateTime.now()
        var date = from
        while (date <= untilIncluding) {
            if (datesToSkip.contains(date)) {
                logDebug { "$date is present in dates to skip." }
                date = date.plusDays(1L)
                continue
            }
            if (getRepeatingTaskValidityForDay(task, date).valid) {
                // createdAt is advanced even when createTaskEntity returns null, so a failed day
                // still uses up one step.
                val taskEntity = createTaskEntity(task, date, createdAt)
                // advance the spoofed creation time for the next entity
                createdAt = createdAt.plusSeconds(1L)

                if (taskEntity != null) {
                    taskEntities.add(taskEntity)
                    logDebug { "Task created for: ${taskEntity.timestamp}" }
                } else {
                    logInfo { "Unable to create task" }
                }
            }
            date = date.plusDays(1L)
        }

        val taskInstances = taskEntities.mapNotNull { taskEntity ->
            taskEntity.timestamp?.let { timestamp ->
                RepeatingTaskInstance(task.taskId, taskEntity.id, timestamp.dateTime.toEpochSecond())
            }
        }

        // Entities without a timestamp produce no instance record. If none have one, lastCreated
        // is left unchanged, but the call still reports success with the entity count.
        if (taskInstances.isEmpty()) {
            logDebug { "Total tasks created: ${taskEntities.size}" }
            return TaskUpdateResult(true, taskEntities.size)
        }
        // lastCreated records the end of the scanned range, not the last day that got an instance,
        // so generateNewTaskEntities resumes after untilIncluding. It is only written when at
        // least one instance was inserted.
        repeatingTaskRepository.insertTaskInstances(taskInstances)
        // when the loop ends, date is one day past the last processed day, so the last created day is date - 1
        repeatingTaskRepository.updateLastCreated(task.taskId, date.minusDays(1L).atStartOfDay(ZoneId.systemDefault()).toEpochSecond())
        Analytics.track(AnalyticsEvent2.AppUpdateTracker.tasksCreated(taskInstances.size))
        logDebug { "Total tasks created: ${taskEntities.size}" }
        return TaskUpdateResult(true, taskEntities.size)
    }

    internal suspend fun createTaskEntity(
            task: RepeatingTask2,
            date: LocalDate,
            createdAt: ZonedDateTime
    ): Note2? {
        // Only a checklist that is not archived is attached. Archived items within it are still
        // included. If none is found, the note gets no checklist metadata.
        val checklist = task.checklist?.id?.let { checklistId ->
            checklistDao.findChecklist(checklistId, includeArchived = false, includeItemsArchived = true)
        }
        // An empty boardList is treated the same as having no board.
        val boardList = task.boardList?.emptyAsNull()?.let { NoteBoardList(it, noteBoardRepository.getBoardOrder(it)) }
        val note = RepeatingTaskMapper.toTaskNote(task, date, checklist?.let { ChecklistFormatter.toMetadata(it) }, boardList, createdAt)

        return noteRepository.createOrUpdateNote(note, task.tags, emptySet())
    }

    suspend fun deleteTaskEntities(taskId: String, from: LocalDate) {
        val entities = noteRepository.getRepeatedTaskInstances(taskId, from.toEpochMillis())
        for (entity in entities) {
            noteRepository.deleteNotePermanently(entity)
        }
        val ids = entities.map { it.id }
        // Instance records are removed only when at least one note was found and deleted.
        if (ids.isNotEmpty()) {
            Analytics.track(AnalyticsEvent2.AppUpdateTracker.tasksDeleted(ids.size))
            repeatingTaskRepository.deleteTaskInstances(taskId, ids)
        }
    }

    suspend fun generateIfStale() {
        val lastChecked = UserJourneyTracker.instance.getLong("repeating_tasks_instances_created")
        val lastCheckedAt = lastChecked?.epochToZonedDateTime()
        val now = ZonedDateTime.now()
        // A missing key always regenerates. A check recorded within 30 minutes is skipped.
        if (lastCheckedAt != null && minutesBetween(now, lastCheckedAt) <= 30) {
            return
        }

        generateNewTaskEntities(LocalDate.now().plusDays(30L))
    }

    suspend fun generateNewTaskEntities(until: LocalDate) {
        // The key is cleared before generating, so the throttle in generateIfStale does not apply
        // to the following call.
        UserJourneyTracker.instance.removeKey("repeating_tasks_instances_created")

        logDebug { "Generate new task entities until: $until" }
        val tasks = repeatingTaskRepository.getForTaskGenerator()
        if (tasks.isEmpty()) {
            logDebug { "No repeating tasks found." }
            return
        }

        val today = LocalDate.now()
        // Tasks are handled one at a time, and each call to createTaskEntities runs its own
        // checks, so it may still refuse a task.
        tasks.forEach { task ->
            val lastTaskCreated = task.lastCreated?.epochToLocalDate()?.plusDays(1L)
            // start from the day after the last created instance, but never before today
            val from = maxOf(lastTaskCreated ?: today, today)
            if (RepeatingTaskMapper.isExpired(task, from)) {
                logDebug { "repeating task is expired: ${task.title}, ${task.taskId}, ${task.endTimestamp}" }
                return@forEach
            }

            logDebug { "Create new tasks for: ${task.title}, ${task.taskId}" }
            logDebug { "Create new tasks from: $from - $until" }

            createTaskEntities(task.taskId, from, until)
        }
    }

    suspend fun updateTaskEntities(
            taskId: String,
            recreateTasks: Boolean,
            updateChecklist: Boolean,
            resetTasks: Boolean
    ): TaskUpdateResult {
        val task = repeatingTaskRepository.getById(taskId)
        if (task === null) {
            return TaskUpdateResult(false)
        }

        if (task.serverId != null) {
            eventLogger.debug("Task Generator: task is synced. Don't create entities")
            Analytics.track(AnalyticsEvent2.AppUpdateTracker.taskSynced())
            return TaskUpdateResult(false)
        }

        if (task.deleted) {
            eventLogger.debug("Task Generator: task is deleted")
            Analytics.track(AnalyticsEvent2.AppUpdateTracker.taskDeleted())
            return TaskUpdateResult(false)
        }

        val today = LocalDate.now()
        if (recreateTasks || resetTasks) {
            // Only entities from today onward are deleted and rebuilt. Earlier ones are kept.
            deleteTaskEntities(taskId, today)
            return createTaskEntities(taskId, today, today.plusDays(30L))
        }

        logDebug { "Only basic updates." }

        val entities = noteRepository.getRepeatedTaskInstances(taskId, today.toEpochMillis())
        logDebug { "entities found: ${entities.size}" }

        // With no entities from today onward there is nothing to update, and this counts as
        // success with 0.
        if (entities.isEmpty()) {
            return TaskUpdateResult(true, 0)
        }

        // A null checklistId is passed when updateChecklist is false.
        val checklistId = task.checklist?.id.takeIf { updateChecklist }
        val updatedEntities = entities.map { RepeatingTaskMapper.updateNote(task, it) }
        updatedEntities.forEach {
            logDebug { "Update entity: ${it.timestamp}" }
            noteRepository.updateRepeatingTaskEntity(it, checklistId, task.boardList)
        }
        Analytics.track(AnalyticsEvent2.AppUpdateTracker.tasksUpdated(updatedEntities.size))
        return TaskUpdateResult(true, updatedEntities.size)
    }
}
