/*
 * Implements TaskUsecase for repeating tasks using TaskApi and DbRepeatingTaskRepository. Creating
 * and deleting go to the server first and change the local database only after the server
 * succeeds. Updating writes locally and then passes the task id to triggerUpdates. Each method
 * pairs its result with a user-facing error text, or an empty string when there is none.
 */
package com.obnelor.reflog.features.task.repeating.details

import com.obnelor.reflog.ReflogApp
import com.obnelor.reflog.core.db.entity.MiniTag
import com.obnelor.reflog.core.db.repository.DbRepeatingTaskRepository
import com.obnelor.reflog.core.db.repository.RepeatingTaskUpdate
import com.obnelor.reflog.core.networking.TaskApi
import com.obnelor.reflog.core.networking.getErrorOrNull
import com.obnelor.reflog.core.networking.getOrNull
import com.obnelor.reflog.core.networking.getUserError
import com.obnelor.reflog.core.networking.model.CreateRepeatingTaskRequest
import com.obnelor.reflog.core.networking.model.RepeatingTaskBoardList
import com.obnelor.reflog.datetime.logInfo
import com.obnelor.reflog.datetime.withIo
import com.obnelor.reflog.features.task.repeating.RepeatingTask2
import com.obnelor.reflog.features.task.repeating.RepeatingTaskMapper

/**
 * Repeating tasks of a signed-in user live on the backend: the server creates the task and its
 * instances, the local copy is stored from its answer. Updates are stored locally and marked for
 * the sync to send.
 */
class CloudTaskUsecase(
    private val repository: DbRepeatingTaskRepository
) : TaskUsecase {

    override suspend fun createRepeatingTask(task: RepeatingTask2, tags: Set<MiniTag>): Pair<RepeatingTask2?, String> {
        // The board list's local id is looked up to its server id inside withIo. If the list is
        // missing or has no server id, the request is sent without a board list.
        val body = CreateRepeatingTaskRequest(
            task = RepeatingTaskMapper.toEntity(task),
            tagsToCreate = emptyList(),
            checklistToCreate = null,
            boardListToCreate = null,
            tagIds = emptyList(),
            checklistId = null,
            reminders = task.reminders.toList(),
            boardList = task.boardList?.let { id -> withIo { ReflogApp.getDatabase().boardDao().findList(id)?.serverId } }?.let { RepeatingTaskBoardList(it) },
            skipInstantGeneration = false
        )

        return withIo {
            val result = TaskApi.saveRepeatingTask(body)
            val created = result.getOrNull()
            if (created == null) {
                logInfo { "Create repeating task failed: ${result.getErrorOrNull()}" }
                // A failed call returns no task with the error's user text and stores nothing
                // locally.
                return@withIo Pair(null, result.getErrorOrNull()?.getUserError() ?: "")
            }

            // The local copy is built from the server's task, the given tag ids, and the edited
            // task's checklist and board list. Reminders come from the server's answer and fall
            // back to the task's own when the server sends none.
            val saved = repository.saveTask(
                created.task.task,
                tags.map { it.id },
                created.task.reminders ?: task.reminders.toList(),
                task.checklist?.id,
                task.boardList
            )
            Pair(saved, "")
        }
    }

    override suspend fun deleteRepeatingTask(task: RepeatingTask2): Pair<Boolean, String> {
        // A task without a serverId is reported as not deleted, and the API is never called.
        val serverId = task.serverId ?: return Pair(false, "")

        return withIo {
            val result = TaskApi.deleteRepeatingTask(serverId)
            if (result.isSuccess) {
                // The local row is removed only after the server confirms, so a failed call leaves
                // both copies in place.
                repository.deleteTask(task.taskId)
            }
            Pair(result.isSuccess, result.getErrorOrNull()?.getUserError() ?: "")
        }
    }

    override suspend fun updateRepeatingTask(
        task: RepeatingTaskUpdate,
        tags: Set<MiniTag>,
        removedTags: Set<MiniTag>,
        keepSchedule: Boolean
    ): Pair<RepeatingTask2?, String> {
        // When updateTask returns null, the method returns no task and no error text, and no
        // update is triggered.
        val updated = repository.updateTask(task, tags, removedTags) ?: return Pair(null, "")
        repository.triggerUpdates(listOf(updated.taskId))
        return Pair(updated, "")
    }
}
