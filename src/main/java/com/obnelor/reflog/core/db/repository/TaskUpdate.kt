package com.obnelor.reflog.core.db.repository

import com.obnelor.reflog.features.task.repeating.RepeatingTask2

/**
 * An edited repeating task with the fields that were changed, by key ("reminders",
 * "checklist", "list_id", ...). A key with no change recorded gives a null change.
 */
class TaskUpdate(
    val updatedTask: RepeatingTask2,
    private val changes: Map<String, Any?>
) {

    class Change<T>(val value: T)

    @Suppress("UNCHECKED_CAST")
    fun <T> change(key: String): Change<T>? {
        if (!changes.containsKey(key)) {
            return null
        }
        return Change(changes[key] as T)
    }

    fun task(): RepeatingTask2 = updatedTask

    fun isEdited(): Boolean = changes.isNotEmpty()

    fun isSynced(): Boolean = updatedTask.serverId != null
}

typealias RepeatingTaskUpdate = TaskUpdate
