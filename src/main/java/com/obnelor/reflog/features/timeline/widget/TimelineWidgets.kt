/*
 * Handles a tap on a draft, reminder or calendar event row. Drafts open their note directly and
 * reminders open a bottom sheet. Events first load their instance, then show the event sheet. Only
 * the event path dispatches back into the timeline.
 */
package com.obnelor.reflog.features.timeline.widget

import android.content.Context
import app.router.Screen
import com.obnelor.reflog.base.actions.Action
import com.obnelor.reflog.core.db.repository.DbCalendarRepository
import com.obnelor.reflog.core.db.repository.DbNoteRepository
import com.obnelor.reflog.features.calendar.sync.CalendarEventSaver
import com.obnelor.reflog.features.note.NoteRoute
import com.obnelor.reflog.features.timeline.TimelineAction
import com.obnelor.reflog.features.timeline.TimelineItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Options of a draft row: it opens its note.
 */
object DraftWidgets {
    object Factory {
        fun showOptions(context: Context, goTo: (Screen<*>) -> Unit, entry: TimelineItem.DraftItem) {
            // There is no sheet for a draft; the note route is built from the row's noteId.
            goTo(NoteRoute(entry.noteId))
        }
    }
}

/**
 * Options of a reminder row, in a bottom sheet.
 */
object ReminderWidgets {
    object Factory {
        fun showOptions(context: Context, goTo: (Screen<*>) -> Unit, entry: TimelineItem.ReminderItem) {
            ReminderActionBottomSheet.showSheet(context, goTo, entry)
        }
    }
}

object TimelineWidgets {
    /**
     * Opens the event dialog of a calendar row. Marking the event done reloads the timeline.
     */
    object EventDialogFactory {
        fun showOptions(context: Context, dispatch: (Action) -> Unit, entry: TimelineItem.EventItem) {
            // The repository is created and the instance fetched inside a main-dispatcher
            // coroutine. If no instance matches the row's id, nothing is shown.
            GlobalScope.launch(Dispatchers.Main) {
                val repository = DbCalendarRepository.create()
                val instance = repository.getEventInstance(entry.id) ?: return@launch
                val saver = CalendarEventSaver(repository, DbNoteRepository.create())
                // The name is fully qualified to reach the top-level EventDialogFactory rather
                // than this nested object of the same name. Its done callback dispatches Reload.
                com.obnelor.reflog.features.timeline.widget.EventDialogFactory.create(context, instance, saver) {
                    dispatch(TimelineAction.Reload)
                }.show()
            }
        }
    }
}
