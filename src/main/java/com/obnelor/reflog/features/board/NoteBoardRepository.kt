package com.obnelor.reflog.features.board

import com.obnelor.reflog.core.db.repository.BoardRepository
import com.obnelor.reflog.core.db.repository.NoteRepository
import com.obnelor.reflog.features.note.Note2
import com.obnelor.reflog.features.note.NoteBoardList
import org.threeten.bp.ZonedDateTime

/**
 * Puts notes on lists. A note added to a list goes after its last item.
 */
class NoteBoardRepository(private val noteRepository: NoteRepository,
                          private val boardRepository: BoardRepository) {

    /**
     * The position after the last item of the list.
     */
    suspend fun getPosition(listId: String): Float {
        val last = boardRepository.loadDrafts(listId).mapNotNull { it.list?.position }.maxOrNull()
        return if (last == null) 0f else last + 1f
    }

    suspend fun getBoardOrder(listId: String): Float = getPosition(listId)

    /**
     * Moves the notes to listId (null takes them off their list). Notes already there are left
     * alone. With notify the changed notes get a new updated time.
     */
    suspend fun updateProject(notes: List<Note2>, listId: String?, notify: Boolean): List<Note2> {
        var position = listId?.let { getPosition(it) } ?: 0f
        val now = ZonedDateTime.now()
        return notes.filter { it.list?.boardListId != listId }
                .map { note ->
                    val list = listId?.let { NoteBoardList(it, position).also { position += 1f } }
                    val updated = note.copy(list = list, updated = if (notify) now else note.updated)
                    noteRepository.createOrUpdateNote(updated, emptySet(), emptySet())
                }
    }
}
