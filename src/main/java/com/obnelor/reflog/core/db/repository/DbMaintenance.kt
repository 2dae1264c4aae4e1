/*
 * Removes link rows that point at missing owners. clean() launches cleanNow() on the IO dispatcher
 * in GlobalScope and returns at once. cleanNow() then runs a fixed list of DELETE statements, in
 * order, inside one transaction.
 */
package com.obnelor.reflog.core.db.repository

import com.obnelor.reflog.ReflogApp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Housekeeping run at app start, off the main thread: drops the link rows whose note, reminder or
 * task no longer exists.
 */
object DbMaintenance {

    /**
     * Order matters: single_reminders is cleaned after note_reminders, so a reminder whose note
     * link was just dropped is deleted in the same pass.
     */
    private val statements = listOf(
        "DELETE FROM note_tags WHERE note_id NOT IN (SELECT id FROM notes) OR tag_id NOT IN (SELECT id FROM tags)",
        "DELETE FROM note_reminders WHERE note_id NOT IN (SELECT id FROM notes)",
        "DELETE FROM single_reminders WHERE id NOT IN (SELECT reminder_id FROM note_reminders)",
        "DELETE FROM note_checklists WHERE note_id NOT IN (SELECT id FROM notes)",
        "DELETE FROM board_items WHERE note_id NOT IN (SELECT id FROM notes) OR list_id NOT IN (SELECT id FROM board_lists)",
        "DELETE FROM reminder_tags WHERE reminder_id NOT IN (SELECT id FROM reminders)",
        "DELETE FROM repeating_task_checklists WHERE task_id NOT IN (SELECT id FROM repeating_tasks)",
        "DELETE FROM board_list_repeating_tasks WHERE task_id NOT IN (SELECT id FROM repeating_tasks)"
    )

    fun clean() {
        // This is not tied to any lifecycle, and the caller is never told when it finishes.
        GlobalScope.launch(Dispatchers.IO) {
            cleanNow()
        }
    }

    private fun cleanNow() {
        val db = ReflogApp.getDatabase()
        db.runInTransaction {
            // Raw SQL runs on the open helper's writable database, inside the transaction that
            // runInTransaction opened, so either every statement takes effect or none does.
            statements.forEach { db.openHelper.writableDatabase.execSQL(it) }
        }
    }
}
