/*
 * Carries out one bulk action on a list of notes and logs an analytics event with the number of
 * notes affected. processAction picks a private method by action type. Each method hands the list
 * to a helper, and the helper's result passes through `.also`, so logging happens after the work
 * and the result is returned unchanged. The helpers share noteRepository and are created lazily,
 * on first use. Pinning is the exception: it posts a notification for each note directly and
 * returns its input.
 */
package com.obnelor.reflog.features.note.dates

import com.obnelor.reflog.ReflogApp
import com.obnelor.reflog.analytics.Analytics
import com.obnelor.reflog.analytics.AnalyticsEvent2
import com.obnelor.reflog.core.db.repository.BoardRepository
import com.obnelor.reflog.core.db.repository.NoteRepository
import com.obnelor.reflog.features.board.BoardList2
import com.obnelor.reflog.features.board.NoteBoardRepository
import com.obnelor.reflog.features.note.Note2
import com.obnelor.reflog.features.note.NoteFactory
import com.obnelor.reflog.features.note.NoteType
import com.obnelor.reflog.priority.Priority
import com.obnelor.reflog.notifications.NotificationActionHandler
import com.obnelor.reflog.notifications.NotificationRepository
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime

class BulkActionHandler(private val noteRepository: NoteRepository,
                        private val boardRepository: BoardRepository) {

    /**
     * Only this helper also needs boardRepository, and it is built the first time a board update
     * runs.
     */
    private val boardHandler by lazy { NoteBoardRepository(noteRepository, boardRepository) }

    private val priorityHandler by lazy { PriorityUpdater(noteRepository) }

    private val rescheduleHandler by lazy { RescheduleUseCase(noteRepository) }

    private val deleteHandler by lazy { DeleteNoteUseCase(noteRepository) }

    private val completionHandler by lazy { NoteDoneUpdater(noteRepository) }

    private val typeHandler by lazy { ChangeTypeUseCase(noteRepository) }

    /**
     * The result is whatever list the chosen method returns. Because the when is an expression
     * with no else branch, each BulkAction subtype needs a branch here.
     */
    suspend fun processAction(action: BulkAction) = when (action) {
        is BulkAction.Pin -> pinNotes(action.list)
        is BulkAction.UpdateBoard -> updateBoardList(action.list, action.board)
        is BulkAction.UpdateTime -> updateTime(action.list, action.date, action.time)
        is BulkAction.UpdatePriority -> updatePriority(action.list, action.priority)
        is BulkAction.Delete -> deleteNotes(action.list)
        is BulkAction.ChangeType -> changeType(action.list, action.type)
        is BulkAction.MarkDone -> markAsDone(action.list)
    }

    private fun logEvent(action: String, count: Int) {
        Analytics.log(AnalyticsEvent2.AppUpdateTracker.create(action, count))
    }

    private suspend fun updateBoardList(list: List<Note2>, board: BoardList2?): List<Note2> {
        // A null board passes a null id, and the event is logged as "remove_project" instead of
        // "update_project".
        return boardHandler.updateProject(list, board?.id, true)
                .also {
                    // The count is the size of the returned list, not of the input list.
                    logEvent(if (board != null) "update_project" else "remove_project", it.size)
                }
    }

    private suspend fun updateTime(list: List<Note2>, date: LocalDate?, time: LocalTime?): List<Note2> {
        return rescheduleHandler.change(list, date, time).also {
            logEvent("reschedule", it.size)
        }
    }

    private suspend fun updatePriority(list: List<Note2>, priority: Priority): List<Note2> {
        return priorityHandler.execute(list, priority).also {
            logEvent("priority", it.size)
        }
    }

    private suspend fun deleteNotes(list: List<Note2>): List<Note2> {
        return deleteHandler.deleteNotes(list).also {
            logEvent("delete", it.size)
        }
    }

    private suspend fun changeType(list: List<Note2>, type: NoteType): List<Note2> {
        return typeHandler.changeType(list, type).also {
            // Any type other than TASK is logged as "convert_to_note".
            logEvent("convert_to_${if (type == NoteType.TASK) "task" else "note"}", it.size)
        }
    }

    private suspend fun markAsDone(list: List<Note2>): List<Note2> {
        return completionHandler.markAsDone(list).also {
            logEvent("completed", it.size)
        }
    }

    private suspend fun pinNotes(list: List<Note2>): List<Note2> {
        // Unlike the other actions, this uses app-wide singletons and neither repository.
        val repository = NotificationRepository.getInstance()
        val context = ReflogApp.getInstance()
        list.forEach {
            val notification = NoteFactory.createNotification(it, repository)
            // One notification is built and handled per note, in list order. An empty list posts
            // nothing but still logs a count of 0.
            NotificationActionHandler.handle(context, notification.build())
        }
        logEvent("pin_notification", list.size)

        // The input list is returned as is, since pinning does not change the notes.
        return list
    }
}
