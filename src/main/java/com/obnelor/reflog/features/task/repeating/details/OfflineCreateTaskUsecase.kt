/*
 * Manages repeating tasks locally: each operation first changes the task through the repository,
 * then asks the generator to create, delete or update the dated entities for that task. Every
 * result pairs an outcome with an empty message string. On create or update, a null from the
 * repository returns early, so the generator is skipped.
 */
package com.obnelor.reflog.features.task.repeating.details

import app.ui.util.emptyAsNull
import com.obnelor.reflog.core.db.entity.MiniTag
import com.obnelor.reflog.core.db.repository.RepeatingTaskRepository
import com.obnelor.reflog.core.db.repository.RepeatingTaskUpdate
import com.obnelor.reflog.features.task.repeating.RepeatingTask2
import com.obnelor.reflog.features.task.repeating.TaskGenerator
import org.threeten.bp.LocalDate

class OfflineCreateTaskUsecase(
    private val taskRepository: RepeatingTaskRepository,
    private val taskGenerator: TaskGenerator
) : TaskUsecase {

    override suspend fun createRepeatingTask(task: RepeatingTask2, tags: Set<MiniTag>): Pair<RepeatingTask2?, String> {
        val result = taskRepository.createTask(task, tags)
            ?: return Pair(null, "")

        // Generate task entities for the next 30 days.
        val from = LocalDate.now()
        // Entities are generated only for the window from today to 30 days later.
        val to = from.plusDays(30)

        taskGenerator.createTaskEntities(result.taskId, from, to)

        return Pair(result, "")
    }

    override suspend fun deleteRepeatingTask(task: RepeatingTask2): Pair<Boolean, String> {
        // Tasks that carry a serverId are refused with false before anything is deleted.
        if (task.serverId != null) {
            return Pair(false, "")
        }

        // A taskId that emptyAsNull maps to null also fails with false.
        val taskId = task.taskId.emptyAsNull()
            ?: return Pair(false, "")

        taskRepository.deleteTask(taskId)

        // The repository delete runs first, then the generator is called with today's date.
        taskGenerator.deleteTaskEntities(taskId, LocalDate.now())

        return Pair(true, "")
    }

    override suspend fun updateRepeatingTask(
        task: RepeatingTaskUpdate,
        tags: Set<MiniTag>,
        removedTags: Set<MiniTag>,
        keepSchedule: Boolean
    ): Pair<RepeatingTask2?, String> {
        val result = taskRepository.updateTask(task, tags, removedTags)
            ?: return Pair(null, "")

        // The generator receives the edit and sync flags together with keepSchedule.
        taskGenerator.updateTaskEntities(result.taskId, task.isEdited(), keepSchedule, task.isSynced())

        return Pair(result, "")
    }
}
