/*
 * Declares repeating task storage: lookup by tag, text, id or server id, creation and edits with
 * tag sets, and the task instances made from each task together with its last-created time.
 * deleteByServerId is the one plain function and runs on the caller's thread; every other call
 * suspends.
 */
package com.obnelor.reflog.core.db.repository

import com.obnelor.reflog.core.db.entity.MiniTag
import com.obnelor.reflog.core.db.entity.RepeatingTaskInstance
import com.obnelor.reflog.features.task.repeating.RepeatingTask2

/**
 * Repeating tasks with their tags, reminder patterns, checklist and board list, and the notes
 * made from them. DbRepeatingTaskRepository.create() gives the one in use.
 */
interface RepeatingTaskRepository {

    suspend fun getForTag(tagId: String): List<RepeatingTask2>

    suspend fun search(query: String): List<RepeatingTask2>

    suspend fun getById(id: String): RepeatingTask2?

    suspend fun createTask(task: RepeatingTask2, tags: Set<MiniTag>): RepeatingTask2?

    suspend fun getActiveCount(): Int

    /**
     * A TaskUpdate carries the edited task and its changed fields by key; tags to add and remove
     * come as separate sets.
     */
    suspend fun updateTask(task: TaskUpdate, addTags: Set<MiniTag>, removeTags: Set<MiniTag>): RepeatingTask2?

    suspend fun getForTaskGenerator(): List<RepeatingTask2>

    /**
     * lastCreated is a Long passed with the task id when reading that task's instances.
     */
    suspend fun getTaskInstances(taskId: String, lastCreated: Long): List<RepeatingTaskInstance>

    suspend fun insertTaskInstances(instances: List<RepeatingTaskInstance>)

    suspend fun updateLastCreated(taskId: String, lastCreated: Long)

    suspend fun deleteTaskInstances(taskId: String, tasks: List<String>)

    suspend fun triggerUpdates(ids: List<String>)

    suspend fun getAll(): List<RepeatingTask2>

    suspend fun getByIds(taskIds: List<String>): List<RepeatingTask2>

    fun deleteByServerId(serverId: Int): String?

    suspend fun deleteTask(taskId: String)

    suspend fun deleteTasksWithServerIds(serverIds: List<Int>): List<String>
}
