package com.obnelor.reflog.features.note

import com.obnelor.reflog.base.events.TransientEvent
import com.obnelor.reflog.bookmark.support.Bookmark
import app.ui.util.UiText
import com.obnelor.reflog.base.actions.Action

/**
 * The note was saved; the screen closes.
 */
data class NoteSavedEvent(val note: Note, val isCreated: Boolean, val bookmark: Bookmark?) : TransientEvent

/**
 * The screen goes back without saving.
 */
object GoBack : TransientEvent

object CloseNoteEvent : TransientEvent

/**
 * A copy of the note was stored.
 */
data class NoteDuplicated(val note: Note) : TransientEvent

/**
 * The user is asked whether to drop the changes.
 */
object DiscardRequested : TransientEvent

data class AddToCalendar(val note: Note) : TransientEvent

/**
 * A message with an undo button that dispatches action.
 */
data class ShowUndoMessage(val text: UiText, val action: Action) : TransientEvent
