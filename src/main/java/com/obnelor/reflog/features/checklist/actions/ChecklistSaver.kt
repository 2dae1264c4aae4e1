package com.obnelor.reflog.features.checklist.actions

import com.obnelor.reflog.core.db.repository.ChecklistDao
import com.obnelor.reflog.core.db.repository.NoteRepository
import com.obnelor.reflog.datetime.withIo
import com.obnelor.reflog.features.checklist.ChecklistFormatter
import com.obnelor.reflog.features.checklist.ChecklistItem2
import com.obnelor.reflog.features.checklist.ChecklistStore
import com.obnelor.reflog.features.checklist.toModel

/**
 * Stores one changed checklist item (ticked from a notification or widget) and marks the note
 * that holds the checklist as updated.
 */
class ChecklistSaver(private val repository: ChecklistDao,
                     private val noteRepository: NoteRepository) {

    suspend fun save(item: ChecklistItem2, parentId: String?) {
        withIo {
            val checklist = repository.fetchChecklist(item.entryId, includeItems = false, allowTemplate = true)?.toModel() ?: return@withIo
            ChecklistStore().save(checklist.copy(items = ChecklistFormatter.replaceItem(checklist.items, item)))
        }
        parentId?.let { noteRepository.triggerNoteUpdate(it) }
    }
}
