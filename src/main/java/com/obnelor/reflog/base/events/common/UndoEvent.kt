package com.obnelor.reflog.base.events.common

import app.ui.util.UiText
import com.obnelor.reflog.base.actions.Action
import com.obnelor.reflog.base.events.TransientEvent

/**
 * A message for a snackbar; with an undoAction the snackbar offers undo, which dispatches it.
 */
data class UndoEvent(val message: UiText, val undoAction: Action? = null) : TransientEvent
