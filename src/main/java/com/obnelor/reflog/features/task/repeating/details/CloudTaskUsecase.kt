package com.obnelor.reflog.features.task.repeating.details

import com.obnelor.reflog.core.db.entity.MiniTag
import com.obnelor.reflog.core.db.repository.DbRepeatingTaskRepository
import com.obnelor.reflog.core.db.repository.RepeatingTaskUpdate
import com.obnelor.reflog.core.networking.ClientHolder
import com.obnelor.reflog.core.networking.HttpClients
import com.obnelor.reflog.core.networking.Requests
import com.obnelor.reflog.core.networking.getErrorOrNull
import com.obnelor.reflog.core.networking.getUserErrorMessage
import com.obnelor.reflog.core.networking.model.CreateRepeatingTaskRequest
import com.obnelor.reflog.core.networking.model.CreateRepeatingTaskResponse
import com.obnelor.reflog.core.networking.model.DeleteRepeatingTaskResponse
import com.obnelor.reflog.datetime.logInfo
import com.obnelor.reflog.datetime.withIo
import com.obnelor.reflog.features.task.repeating.RepeatingTask2
import com.obnelor.reflog.features.task.repeating.RepeatingTaskMapper
import java.io.IOException

/**
 * Repeating tasks of a signed-in user live on the backend: the server creates the task and its
 * instances, the local copy is stored from its answer. Updates are stored locally and marked for
 * the sync to send.
 */
class CloudTaskUsecase(
    private val repository: DbRepeatingTaskRepository
) : TaskUsecase {

    override suspend fun createRepeatingTask(task: RepeatingTask2, tags: Set<MiniTag>): Pair<RepeatingTask2?, String> {
        val body = CreateRepeatingTaskRequest(
            task = RepeatingTaskMapper.toEntity(task),
            tagsToCreate = emptyList(),
            checklistToCreate = null,
            boardListToCreate = null,
            tagIds = emptyList(),
            checklistId = null,
            reminders = task.reminders.toList(),
            boardList = null,
            skipInstantGeneration = false
        )

        return withIo {
            val request = Requests.builder("/repeating_task")
                .post(Requests.body(body))
                .build()

            try {
                val response = HttpClients.client().newCall(request).execute()
                val content = response.body?.string()
                if (!response.isSuccessful || content == null) {
                    logInfo { "Create repeating task failed: ${response.code}" }
                    return@withIo Pair(null, "")
                }

                val created = ClientHolder.moshi.adapter(CreateRepeatingTaskResponse::class.java).fromJson(content)
                    ?: return@withIo Pair(null, "")

                val saved = repository.saveTask(
                    created.task.task,
                    tags.map { it.id },
                    created.task.reminders ?: task.reminders.toList(),
                    task.checklist?.id,
                    task.boardList
                )
                Pair(saved, "")
            } catch (e: IOException) {
                logInfo { "Create repeating task failed: ${e.message}" }
                Pair(null, "")
            }
        }
    }

    override suspend fun deleteRepeatingTask(task: RepeatingTask2): Pair<Boolean, String> {
        val serverId = task.serverId ?: return Pair(false, "")

        val result = Requests.delete<DeleteRepeatingTaskResponse>("/repeating_task/$serverId", mapOf())
        if (result.isSuccess()) {
            repository.deleteTask(task.taskId)
        }

        return Pair(result.isSuccess(), result.getErrorOrNull()?.getUserErrorMessage() ?: "")
    }

    override suspend fun updateRepeatingTask(
        task: RepeatingTaskUpdate,
        tags: Set<MiniTag>,
        removedTags: Set<MiniTag>,
        keepSchedule: Boolean
    ): Pair<RepeatingTask2?, String> {
        val updated = repository.updateTask(task, tags, removedTags) ?: return Pair(null, "")
        repository.triggerUpdates(listOf(updated.taskId))
        return Pair(updated, "")
    }
}
