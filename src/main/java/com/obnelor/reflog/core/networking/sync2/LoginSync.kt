/*
 * Runs the per-type syncs one after another, tags first and templates last, passing each returned
 * count to onProgress; it returns false without syncing when no user is stored, true after all six
 * finish.
 */
package com.obnelor.reflog.core.networking.sync2

import com.obnelor.reflog.features.user.UserSessionStore

class LoginSync {
    suspend fun startSync(onProgress: (type: String, count: Int) -> Unit): Boolean {
        if (UserSessionStore.getInstance().getUser() == null) {
            return false
        }

        onProgress("tags", TagSync.instance.sync())
        onProgress("lists", ListSync.instance.sync())
        onProgress("notes", NoteSync.instance.sync())
        onProgress("reminders", ReminderSync.instance.sync())
        onProgress("repeating_tasks", RepeatingTaskSync.instance.sync())
        onProgress("templates", TemplateSync.instance.sync())
        return true
    }
}
