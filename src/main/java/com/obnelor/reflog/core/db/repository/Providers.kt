package com.obnelor.reflog.core.db.repository

import com.obnelor.reflog.ReflogApp

/**
 * The store of board lists and of the notes placed on them.
 */
object NoteDaoProvider {
    fun create(): BoardRepository = DbBoardRepository.create()
}

object ChecklistDaoProvider {
    fun create(): ChecklistDao = ReflogApp.getDatabase().checklistDao()
}

object TagRepositoryProvider {
    fun create(): TagRepository = ReflogApp.getDatabase().tagDao()
}
