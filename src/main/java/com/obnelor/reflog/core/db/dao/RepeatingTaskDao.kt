/*
 * Room data access for repeating tasks, their reminder patterns and their instance records.
 * Deleting a task is a soft delete: markDeleted sets is_deleted, and the list, tag, search and
 * count queries then skip the task. Patterns are only ever replaced as a whole set, inside
 * replaceReminderPatterns. Instance rows link a task to its generated notes by original_timestamp
 * and are removed per task.
 */
package com.obnelor.reflog.core.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.obnelor.reflog.core.db.entity.RepeatingTask
import com.obnelor.reflog.core.db.entity.RepeatingTaskInstance
import com.obnelor.reflog.core.db.entity.RepeatingTaskReminderPattern

/**
 * Repeating tasks (repeating_tasks), their reminder patterns (repeating_task_reminders) and the
 * notes made from them (repeating_task_instances). Times are epoch seconds.
 */
@Dao
abstract class RepeatingTaskDao {

    /**
     * Plain insert: a REPLACE would drop the task's patterns and tags through their cascading keys.
     */
    @Insert
    abstract fun insert(task: RepeatingTask)

    /**
     * Matches by primary key and returns the number of rows changed.
     */
    @Update
    abstract fun update(task: RepeatingTask): Int

    @Query("SELECT * FROM repeating_tasks WHERE id = :id")
    abstract fun findById(id: String): RepeatingTask?

    @Query("SELECT * FROM repeating_tasks WHERE server_id = :serverId")
    abstract fun findByServerId(serverId: Int): RepeatingTask?

    @Query("SELECT * FROM repeating_tasks WHERE is_deleted = 0 ORDER BY created_at")
    abstract fun getAll(): List<RepeatingTask>

    /**
     * Includes deleted tasks.
     */
    @Query("SELECT * FROM repeating_tasks WHERE id IN (:ids)")
    abstract fun getByIds(ids: List<String>): List<RepeatingTask>

    @Query("SELECT repeating_tasks.* FROM repeating_tasks INNER JOIN repeating_tasks_tags " +
            "ON repeating_tasks_tags.task_id = repeating_tasks.id WHERE repeating_tasks_tags.tag_id = :tagId " +
            "AND repeating_tasks.is_deleted = 0")
    abstract fun getForTag(tagId: String): List<RepeatingTask>

    @Query("SELECT * FROM repeating_tasks WHERE is_deleted = 0 AND (title LIKE '%' || :query || '%' " +
            "OR description LIKE '%' || :query || '%')")
    abstract fun search(query: String): List<RepeatingTask>

    /**
     * Unlike countRepeating, this also requires enabled = 1.
     */
    @Query("SELECT COUNT(*) FROM repeating_tasks WHERE is_deleted = 0 AND enabled = 1")
    abstract fun getActiveCount(): Int

    @Query("SELECT COUNT(*) FROM repeating_tasks WHERE is_deleted = 0")
    abstract fun countRepeating(): Int

    /**
     * Returns nothing, so a missing id passes unnoticed.
     */
    @Query("UPDATE repeating_tasks SET is_deleted = 1, updated_at = :time WHERE id = :id")
    abstract fun markDeleted(id: String, time: Long)

    @Query("UPDATE repeating_tasks SET updated_at = :time WHERE id IN (:ids)")
    abstract fun markUpdated(ids: List<String>, time: Long)

    /**
     * lastCreated is stored as given, in seconds per the header.
     */
    @Query("UPDATE repeating_tasks SET last_created = :lastCreated WHERE id = :id")
    abstract fun updateLastCreated(id: String, lastCreated: Long)

    // reminder patterns

    @Query("SELECT * FROM repeating_task_reminders WHERE task_id = :taskId")
    abstract fun getReminderPatterns(taskId: String): List<RepeatingTaskReminderPattern>

    /**
     * Returns patterns for many tasks in one query. The caller groups them by task_id.
     */
    @Query("SELECT * FROM repeating_task_reminders WHERE task_id IN (:taskIds)")
    abstract fun getReminderPatternsForTasks(taskIds: List<String>): List<RepeatingTaskReminderPattern>

    /**
     * Protected so that patterns are written only through replaceReminderPatterns.
     */
    @Insert
    protected abstract fun insertReminderPatterns(patterns: List<RepeatingTaskReminderPattern>)

    @Query("DELETE FROM repeating_task_reminders WHERE task_id = :taskId")
    abstract fun deleteReminderPatterns(taskId: String)

    /**
     * In one transaction, a failed insert rolls back the delete, so the task keeps its old
     * patterns. An empty collection clears all of them.
     */
    @Transaction
    open fun replaceReminderPatterns(taskId: String, patterns: Collection<String>) {
        deleteReminderPatterns(taskId)
        // Each string becomes one row with id 0. Duplicate strings in the collection produce
        // duplicate rows.
        insertReminderPatterns(patterns.map { RepeatingTaskReminderPattern(0, taskId, it) })
    }

    // instances

    @Query("SELECT * FROM repeating_task_instances WHERE rtask_id = :taskId AND original_timestamp >= :from")
    abstract fun getTaskInstances(taskId: String, from: Long): List<RepeatingTaskInstance>

    /**
     * With REPLACE, a repeated instance key overwrites the row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertTaskInstances(instances: List<RepeatingTaskInstance>)

    /**
     * taskIds are matched against instance_id, and only within the given task.
     */
    @Query("DELETE FROM repeating_task_instances WHERE rtask_id = :taskId AND instance_id IN (:taskIds)")
    abstract fun deleteTaskInstances(taskId: String, taskIds: List<String>)
}
