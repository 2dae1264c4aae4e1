/*
 * Extension functions that connect a BaseFragment to shared events. Both register through
 * addSubscription, so the handlers are dropped when the fragment's view is destroyed.
 */
package com.obnelor.reflog.base

import app.ui.util.resolveText
import app.ui.util.resourceText
import com.obnelor.reflog.base.events.common.UndoEvent
import com.obnelor.reflog.datetime.SnackbarAction
import com.obnelor.reflog.datetime.showSnackbar
import com.obnelor.reflog.features.note.Note2
import com.obnelor.reflog.features.note.NoteChange
import com.obnelor.reflog.features.note.NoteSource2
import com.xiayihui.tools.R

fun BaseFragment.processSharedEvents(viewModel: BaseViewModel<*>) {
    addSubscription(viewModel.subscribe  {
        when (it) {
            is UndoEvent -> {
                // With no view there is nothing to anchor the snackbar to, so the event is
                // skipped.
                val view = view ?: return@subscribe
                // The Undo button is added only when the event carries an undoAction, and pressing
                // it dispatches that action back to the same view model.
                showSnackbar(view, requireContext().resolveText(it.message), action = it.undoAction?.let { action ->
                    SnackbarAction(resourceText(R.string.generic_undo)) {
                        viewModel.dispatch(action)
                    }
                })
            }
        }
    })
}

fun BaseFragment.subscribeForNewNote(onNewNote: (note: Note2) -> Unit) {
    val resultBus = ResultBus.shared
    addSubscription(resultBus.subscribe("note_updated_ui") {
        // Only NoteChange.Created payloads are handled, and any other payload leaves the event
        // unfinished.
        when (val change = it as? NoteChange.Created) {
            null -> {

            }

            else -> {
                // The callback fires only for notes created from the note details screen, yet
                // every Created change is finished whatever its source.
                if (change.source == NoteSource2.NOTE_DETAILS) {
                    onNewNote(change.note)
                }

                resultBus.finish("note_updated_ui")
            }
        }
    })
}
