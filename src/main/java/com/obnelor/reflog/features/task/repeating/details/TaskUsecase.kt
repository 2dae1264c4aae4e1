package com.obnelor.reflog.features.task.repeating.details

import com.obnelor.reflog.core.db.entity.MiniTag
import com.obnelor.reflog.core.db.repository.RepeatingTaskUpdate
import com.obnelor.reflog.features.task.repeating.RepeatingTask2

/**
 * Creates, deletes and updates repeating tasks. Each result pairs the outcome (null or false on
 * failure) with a message for the user, empty when there is none.
 */
interface TaskUsecase {
    suspend fun createRepeatingTask(task: RepeatingTask2, tags: Set<MiniTag>): Pair<RepeatingTask2?, String>

    suspend fun deleteRepeatingTask(task: RepeatingTask2): Pair<Boolean, String>

    suspend fun updateRepeatingTask(
        task: RepeatingTaskUpdate,
        tags: Set<MiniTag>,
        removedTags: Set<MiniTag>,
        keepSchedule: Boolean
    ): Pair<RepeatingTask2?, String>
}
