/*
 * Routes repeating-task create, delete and update calls to either a local or a cloud TaskUsecase.
 * Creation chooses by whether a user is signed in, while delete and update choose by whether the
 * task has a serverId. Each delegate is built on first use with its own repository, and results
 * pass back unchanged.
 */
package com.obnelor.reflog.features.task.repeating.details

import com.obnelor.reflog.core.db.entity.MiniTag
import com.obnelor.reflog.core.db.repository.DbRepeatingTaskRepository
import com.obnelor.reflog.core.db.repository.RepeatingTaskUpdate
import com.obnelor.reflog.features.task.repeating.RepeatingTask2
import com.obnelor.reflog.features.task.repeating.TaskGenerator
import com.obnelor.reflog.features.user.UserSessionStore

class UserAwareTaskUsecase: TaskUsecase {

    /**
     * Built on first access and reused for every later call, so a session that only uses one path
     * never builds the other.
     */
    private val localUsecase by lazy {
        OfflineCreateTaskUsecase(DbRepeatingTaskRepository.create(), TaskGenerator())
    }

    private val cloudUsecase by lazy {
        CloudTaskUsecase(DbRepeatingTaskRepository.create())
    }

    /**
     * Sign-in state is read on each call, so signing in or out switches later creations to the
     * other path.
     */
    override suspend fun createRepeatingTask(task: RepeatingTask2, tags: Set<MiniTag>): Pair<RepeatingTask2?, String> {
        return if (UserSessionStore.getInstance().isSignedIn()) {
            getCloudUsecase().createRepeatingTask(task, tags)
        } else {
            getLocalUsecase().createRepeatingTask(task, tags)
        }
    }

    /**
     * A task without a serverId goes to the local path even when the user is signed in, for
     * example one created while signed out.
     */
    override suspend fun deleteRepeatingTask(task: RepeatingTask2): Pair<Boolean, String> {
        return if (task.serverId == null) {
            getLocalUsecase().deleteRepeatingTask(task)
        } else {
            getCloudUsecase().deleteRepeatingTask(task)
        }
    }

    /**
     * Routing uses the task inside the update rather than the session, the same way deletion does.
     */
    override suspend fun updateRepeatingTask(update: RepeatingTaskUpdate, tags: Set<MiniTag>, removedTags: Set<MiniTag>, regenerate: Boolean): Pair<RepeatingTask2?, String> {
        return if (update.task().serverId == null) {
            getLocalUsecase().updateRepeatingTask(update, tags, removedTags, regenerate)
        } else {
            getCloudUsecase().updateRepeatingTask(update, tags, removedTags, regenerate)
        }
    }

    private fun getLocalUsecase(): TaskUsecase {
        return localUsecase
    }

    private fun getCloudUsecase(): TaskUsecase {
        return cloudUsecase
    }
}
