/*
 * Maps each selection menu choice to a BulkAction over the given notes. Choices that need input
 * open a sheet or dialog first, and call onActionSelected only from its callback, so a cancelled
 * dialog sends nothing. Mark done, the type changes and pinning are sent at once. For a move, the
 * lists are loaded in the fragment's lifecycle scope before the selector opens.
 */
package com.obnelor.reflog.features.note.dates

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.obnelor.reflog.base.actions.Action
import com.obnelor.reflog.features.board.BoardList2
import com.obnelor.reflog.features.board.showBoardListSelectorOptions
import com.obnelor.reflog.features.note.Note2
import com.obnelor.reflog.features.note.NoteType
import com.obnelor.reflog.priority.PriorityDialog
import com.obnelor.reflog.widgets.dialogs.DialogHelper
import com.obnelor.reflog.widgets.dialogs.DialogStyle
import com.obnelor.reflog.widgets.selection.SelectionAction
import kotlinx.coroutines.launch

/**
 * Turns a bulk selection action into a BulkAction, asking first for what the action needs (a
 * date, a list, a priority, a confirmation), and hands it to onActionSelected.
 */
class BulkActionUIHelper(
        private val screen: Fragment,
        private val boardListProvider: suspend () -> List<BoardList2>,
        private val onActionSelected: (Action) -> Unit
) {

    fun handleAction(action: SelectionAction, notes: List<Note2>) {
        // This is read before any dialog opens, and requireContext throws if the fragment is not
        // attached.
        val context = screen.requireContext()
        when (action) {
            SelectionAction.CHANGE_DATE -> RescheduleSheet.show(screen) { date, time ->
                onActionSelected(BulkAction.UpdateTime(notes, date, time))
            }
            SelectionAction.DELETE -> DialogHelper.showConfirmation(context, DialogStyle.Destructive.DELETE) {
                onActionSelected(BulkAction.Delete(notes))
            }
            // The launch is tied to the fragment's lifecycle, so the selector never opens if the
            // fragment is destroyed while the lists load.
            SelectionAction.MOVE_BOARD -> screen.lifecycleScope.launch {
                val lists = boardListProvider()
                // showRemove adds a choice that can pass null as the list.
                context.showBoardListSelectorOptions(lists, showRemove = true) {
                    onActionSelected(BulkAction.UpdateBoard(notes, it))
                }
            }
            // With exactly one note, its current priority is preselected; with more than one, null
            // is passed.
            SelectionAction.CHANGE_PRIORITY -> PriorityDialog.show(context, notes.singleOrNull()?.priority) {
                onActionSelected(BulkAction.UpdatePriority(notes, it))
            }
            SelectionAction.MARK_AS_DONE -> onActionSelected(BulkAction.MarkDone(notes))
            SelectionAction.CHANGE_TO_TASK -> onActionSelected(BulkAction.ChangeType(notes, NoteType.TASK))
            SelectionAction.CHANGE_TO_NOTE -> onActionSelected(BulkAction.ChangeType(notes, NoteType.LOG))
            SelectionAction.PIN_TO_NOTIFICATION -> onActionSelected(BulkAction.Pin(notes))
        }
    }
}
