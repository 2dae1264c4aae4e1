package com.obnelor.reflog.features.search

import com.obnelor.reflog.base.actions.Action
import com.obnelor.reflog.features.reminders.Reminder2

sealed class SearchAction : Action {
    /** The free-text search screen opened. */
    object Init : SearchAction()
    data class Query(val query: String) : SearchAction()
    /** Everything tagged with this tag (the tag detail screen). */
    data class LoadTag(val tagId: String) : SearchAction()
    /** Flip a task between done and pending. */
    data class SearchTaskEvent(val noteId: String, val undo: Boolean) : SearchAction()
    /** Turn a reminder on or off. */
    data class SearchReminderEvent(val reminder: Reminder2) : SearchAction()
    data class Results(val state: SearchState) : SearchAction()
}
