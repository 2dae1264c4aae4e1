/*
 * Deletes a board list on the IO context without the server and returns a pair whose first value
 * tells whether the delete happened. The message is empty on every path here. A list with a server
 * id is refused. When asked, the list's repeating tasks that are not yet deleted are removed
 * first, but only if none of them has a server id.
 */
package com.obnelor.reflog.features.board

import com.obnelor.reflog.core.db.repository.BoardRepository
import com.obnelor.reflog.core.db.repository.RepeatingTaskRepository
import com.obnelor.reflog.datetime.withIo
import com.obnelor.reflog.features.task.repeating.TaskGenerator
import com.obnelor.reflog.features.task.repeating.details.OfflineCreateTaskUsecase

class OfflineDeleteBoardListUseCase(private val boardRepository: BoardRepository,
                                    private val rtaskRepository: RepeatingTaskRepository) {

    suspend fun deleteList(boardList: BoardList2, deleteRepeatingTasks: Boolean): Pair<Boolean, String> = withIo {
        // A synced list is refused before any data changes.
        if (boardList.serverId != null) {
            return@withIo Pair(false, "")
        }

        if (deleteRepeatingTasks) {
            val rtaskIds = boardRepository.getRepeatingTasksForList(boardList.id)
                    .map {
                        it.repeatingTaskId
                    }

            val rtasks = rtaskRepository.getByIds(rtaskIds)
                    .filter {
                        !it.deleted
                    }


            if (rtasks.isNotEmpty()) {
                // Abort when any of these repeating tasks has a server id
                if (rtasks.any { it.serverId != null }) {
                    return@withIo Pair(false, "")
                }
                val usecase = OfflineCreateTaskUsecase(rtaskRepository, TaskGenerator())
                rtasks.forEach {
                    usecase.deleteRepeatingTask(it)
                }
            }

        }

        // When deleteRepeatingTasks is false, this line is reached without looking at any tasks.
        boardRepository.deleteList(boardList, deleteRepeatingTasks)
        Pair(true, "")
    }
}
