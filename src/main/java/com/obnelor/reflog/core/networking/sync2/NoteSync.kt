package com.obnelor.reflog.core.networking.sync2

import androidx.sqlite.db.SimpleSQLiteQuery
import com.obnelor.reflog.ReflogApp
import com.obnelor.reflog.core.db.repository.DbNoteRepository
import com.obnelor.reflog.core.networking.Requests
import com.obnelor.reflog.core.networking.model.BoardListOrder
import com.obnelor.reflog.core.networking.model.NoteGetResponse
import com.obnelor.reflog.core.networking.model.NoteUpdateRequest
import com.obnelor.reflog.core.networking.model.NotesUpdateResponse
import com.obnelor.reflog.core.networking.model.UpdateNote

/**
 * Notes: pushes notes changed since their last sync (never synced, or updated after synced_at)
 * and saves pulled notes through the note repository, newest copy winning.
 */
class NoteSync private constructor() : ItemSync<NoteGetResponse>("notes", NoteGetResponse::class.java) {

    override fun push(): Int {
        val notes = ReflogApp.getDatabase().noteDao().rawQuery(SimpleSQLiteQuery(PENDING_NOTES))
        if (notes.isEmpty()) {
            return 0
        }

        val boards = ReflogApp.getDatabase().boardDao()
        val request = NoteUpdateRequest(notes.map { note ->
            // The note's list goes with it, by the list's server id, so the server knows its items.
            val item = boards.findListNotes(note.id).firstOrNull()
            val list = item?.let { boards.findList(it.boardListId)?.serverId }?.let { BoardListOrder(it, item.position.toDouble()) }
            UpdateNote(note = note, tags = null, reminders = null, checklistId = null, list = list)
        })
        val result = Requests.post("/sync/notes", request, NotesUpdateResponse::class.java)
        if (!result.isSuccess) {
            return 0
        }

        DbNoteRepository.create().markNotesPushed(result.data.notes)
        return pushed(result.data.errors, result.data.notes)
    }

    override fun save(response: NoteGetResponse): GetResult {
        val repository = DbNoteRepository.create()
        var count = 0
        for (item in response.notes) {
            if (repository.saveNote(item.note, null, item.reminders(), null, null)) {
                count++
            }
        }

        response.deletedIds?.takeIf { it.isNotEmpty() }?.let {
            count += repository.deleteNotesByIds(it, false).size
        }

        val syncedAt = response.notes.mapNotNull { it.note.syncedAt }
        return GetResult(count, syncedAt.maxOrNull(), syncedAt.minOrNull(), response.metadata)
    }

    companion object {
        private const val PENDING_NOTES = "SELECT * FROM notes WHERE synced_at IS NULL OR updated_at > synced_at"

        val instance: NoteSync by lazy { NoteSync() }
    }
}
