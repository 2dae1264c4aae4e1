package com.obnelor.reflog.core.networking.sync2

import com.obnelor.reflog.core.db.repository.DbRepeatingTaskRepository
import com.obnelor.reflog.core.networking.model.GetRepeatingTaskResponse
import kotlinx.coroutines.runBlocking

/**
 * Repeating tasks: saves pulled tasks with their reminder patterns and removes the ones deleted on
 * the server.
 */
class RepeatingTaskSync private constructor() : ItemSync<GetRepeatingTaskResponse>("repeating_tasks", GetRepeatingTaskResponse::class.java) {

    override fun save(response: GetRepeatingTaskResponse): GetResult {
        val repository = DbRepeatingTaskRepository.create()
        var count = response.tasks.count {
            repository.saveTask(it.task, null, it.reminders ?: emptyList(), null, null) != null
        }
        response.deletedIds?.takeIf { it.isNotEmpty() }?.let {
            count += runBlocking { repository.deleteTasksWithServerIds(it) }.size
        }
        val syncedAt = response.tasks.mapNotNull { it.task.syncedAt }
        return GetResult(count, syncedAt.maxOrNull(), syncedAt.minOrNull(), null)
    }

    companion object {
        val instance: RepeatingTaskSync by lazy { RepeatingTaskSync() }
    }
}
