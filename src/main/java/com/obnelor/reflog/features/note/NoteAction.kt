package com.obnelor.reflog.features.note

import com.obnelor.reflog.base.actions.Action
import com.obnelor.reflog.features.board.BoardList2
import com.obnelor.reflog.features.checklist.Checklist2
import com.obnelor.reflog.features.checklist.ChecklistSnapshot
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime

sealed class NoteAction : Action {
    /**
     * Loads noteId, or starts a new note of type on date (extras give title, text and time).
     * bookmarkId imports that bookmark into the new note; boardId puts it on that list.
     */
    data class Init(val noteId: String?, val date: LocalDate?, val type: NoteType?, val extras: NoteExtras?, val bookmarkId: String? = null, val boardId: String? = null) : NoteAction()

    object MoreOptions : NoteAction()
    object TogglePin : NoteAction()
    object PinNotification : NoteAction()
    object Close : NoteAction()
    object Delete : NoteAction()
    object AddToCalendar : NoteAction()
    object Duplicate : NoteAction()
    object DateClicked : NoteAction()
    object TimeClicked : NoteAction()

    data class Share(val checklist: Checklist2?) : NoteAction()
    data class SetTaskStatus(val status: NoteStatus) : NoteAction()
    data class DoneChanged(val item: NoteStatus) : NoteAction()

    /**
     * Changes the type; with save the change is stored at once.
     */
    data class Convert(val type: NoteType, val save: Boolean) : NoteAction()
    data class ChecklistCreated(val checklist: Checklist2) : NoteAction()
    data class BoardSelected(val list: BoardList2?) : NoteAction()

    /**
     * A template picked for the open editor: its contents replace the editor's.
     */
    data class ImportBookmark(val bookmarkId: String) : NoteAction()

    data class Reschedule(val date: LocalDate?, val time: LocalTime?, val source: String) : NoteAction()
    data class DateSelected(val date: LocalDate) : NoteAction()
    data class TimeSelected(val dateTime: LocalTime?, val source: String) : NoteAction()

    /**
     * Text left in the fields when the view goes away.
     */
    data class AutoSave(val title: String, val description: String) : NoteAction()

    /**
     * Saves and closes the editor; exit is set when the save comes from leaving the screen.
     */
    data class SaveNote(val title: String, val description: String, val snapshot: ChecklistSnapshot?, val exit: Boolean) : NoteAction()

    /**
     * Saves and starts another note of the same kind.
     */
    data class Save(val title: String, val description: String, val snapshot: ChecklistSnapshot?) : NoteAction()
}

object NoteRouteActions {
    fun create(noteId: String?, date: LocalDate?, type: NoteType?, extras: NoteExtras?, bookmarkId: String? = null, boardId: String? = null): NoteAction {
        return NoteAction.Init(noteId, date, type, extras, bookmarkId, boardId)
    }
}
