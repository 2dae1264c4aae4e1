/*
 * Deletes a board list on the server and then mirrors the deletion in local storage. It returns
 * whether the request succeeded and a user-facing error message. The list must have a server id
 * and a user must be in session. Otherwise it returns `(false, "")` without sending anything.
 */
package com.obnelor.reflog.features.board

import com.obnelor.reflog.core.db.repository.BoardRepository
import com.obnelor.reflog.core.db.repository.NoteRepository
import com.obnelor.reflog.core.db.repository.RepeatingTaskRepository
import com.obnelor.reflog.core.networking.Requests
import com.obnelor.reflog.core.networking.getErrorOrNull
import com.obnelor.reflog.core.networking.getOrNull
import com.obnelor.reflog.core.networking.getUserError
import com.obnelor.reflog.core.networking.model.DeleteBoardListResponse
import com.obnelor.reflog.datetime.asNonEmptyList
import com.obnelor.reflog.datetime.logDebug
import com.obnelor.reflog.datetime.logInfo
import com.obnelor.reflog.datetime.withIo
import com.obnelor.reflog.features.user.UserSessionStore

class OnlineDeleteBoardListUseCase(
        private val boardRepository: BoardRepository,
        private val noteRepository: NoteRepository,
        private val rtaskRepository: RepeatingTaskRepository
) {

    suspend fun deleteList(boardList: BoardList2, deleteItems: Boolean): Pair<Boolean, String>  {
        val listId = boardList.serverId ?: return Pair(false, "")

        val user = UserSessionStore.getInstance().getUser() ?: return Pair(false, "")

        // `deleteItems` goes to the server as `delete_items`. The response reports which note and
        // repeating-task ids the server removed.
        val result = Requests.delete<DeleteBoardListResponse>("/board_list/${listId}", mapOf("delete_items" to deleteItems))
        if (result.isSuccess) {
            // On success a response body is expected, and `!!` throws if it is missing.
            val data = result.getOrNull()!!
            logDebug { "***** Deleted board list - ${data.listId} ******" }

            // Local deletions use the ids returned by the server, not the `boardList` argument.
            // They run on the IO dispatcher, and id lists that are absent are skipped. Notes and
            // repeating tasks are removed first, then the list.
            withIo {
                data.noteIds?.asNonEmptyList()?.let {
                    noteRepository.deleteNotesByIds(it, true)
                }

                data.rtaskIds?.asNonEmptyList()?.let {
                    rtaskRepository.deleteTasksWithServerIds(it)
                }

                boardRepository.deleteListWithServerId(data.listId)
            }
        } else {
            logInfo { "Failed to delete board list" }
            logInfo { "${result.error}" }
        }

        // On success this gives `(true, "")`. On failure the message comes from the request's user
        // error, or is empty if there is none.
        return Pair(result.isSuccess, result.getErrorOrNull()?.getUserError() ?: "")
    }

}
