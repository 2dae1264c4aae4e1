/*
 * Turns taps on timeline rows into app actions, navigation or option sheets. The owning fragment
 * supplies a dispatch callback for actions and a goTo callback for screens, and the handler only
 * forwards to them. Taps arrive through onEntryClick and onEntryAction. Both branch on the
 * TimelineItem subtype and ignore any subtype they do not handle. Checklist rows can be reached
 * both ways, and both paths end in a ChecklistItemUpdate.
 */
package com.obnelor.reflog.features.timeline.agenda

import app.router.Screen
import com.obnelor.reflog.base.BaseFragment
import com.obnelor.reflog.base.actions.Action
import com.obnelor.reflog.features.calendar.DateSelection
import com.obnelor.reflog.features.calendar.SelectionSource
import com.obnelor.reflog.features.checklist.ChecklistItemAction
import com.obnelor.reflog.features.checklist.ChecklistSheets
import com.obnelor.reflog.features.note.NoteExtras
import com.obnelor.reflog.features.note.NoteRoute
import com.obnelor.reflog.features.note.NoteType
import com.obnelor.reflog.features.timeline.TimelineAction
import com.obnelor.reflog.features.timeline.TimelineItem
import com.obnelor.reflog.features.timeline.widget.DraftWidgets
import com.obnelor.reflog.features.timeline.widget.ReminderWidgets
import com.obnelor.reflog.features.timeline.widget.TimelineWidgets
import com.obnelor.reflog.datetime.exhaustive
import com.obnelor.reflog.widgets.dialogs.DialogHelper
import com.obnelor.reflog.widgets.dialogs.DialogStyle
import org.threeten.bp.LocalDate

class TimelineActionHandler(private val fragment: BaseFragment,
                            private val dispatch: (Action) -> Unit,
                            private val goTo: (Screen<*>) -> Unit): TimelineActionListener {

    /**
     * requireContext() throws if the fragment is not attached, so the handler must be built while
     * it is attached. The context is read once and reused by every sheet and dialog.
     */
    private val context = fragment.requireContext()

    override fun onEntryClick(entry: TimelineItem) {
        when (entry) {
            is TimelineItem.TaskItem -> {

                // Only task rows and checklist rows react to a plain click.
                dispatch(TimelineAction.OpenNote(entry.noteId, false))
            }

            is TimelineItem.ItemGroup -> {
                // A plain click sends the update with a null title, the same action the sheet
                // sends, minus a title.
                dispatchChecklistUpdate(entry)
            }

            else -> { }
        }
    }

    override fun onEntryAction(entry: TimelineItem) {
        when (entry) {
            is TimelineItem.NoteItem -> {
                // The date is selected only when the note has a timestamp. Navigation below
                // happens either way.
                entry.timestamp?.let {
                    dispatch(TimelineAction.SelectDate(DateSelection(it.toLocalDate(), SelectionSource.TIMELINE_ITEM)))
                }

                goTo(NoteRoute(entry.noteId))
            }

            is TimelineItem.DraftItem -> {
                DraftWidgets.Factory.showOptions(context, goTo, entry)
            }

            is TimelineItem.DayHeaderItem -> {
                // Tapping a day header only changes the selected date and opens no screen.
                dispatch(TimelineAction.SelectDate(DateSelection(entry.date, SelectionSource.TIMELINE_DATE)))
            }

            is TimelineItem.DateItem -> {
                // Opens a new task note dated with today's system date, not with a date taken from
                // the row.
                goTo(NoteRoute(extras = NoteExtras(
                        type = NoteType.TASK,
                        date = LocalDate.now()
                )))
            }

            is TimelineItem.ReminderItem -> {
                ReminderWidgets.Factory.showOptions(context, goTo, entry)
            }

            is TimelineItem.ItemGroup -> {
                // The sheet callback gets the edited title, the chosen action and the sheet
                // itself. A null action means the user only changed the title.
                ChecklistSheets(context).showUpdateItem(entry.title, entry.checked) { title, action, sheet ->
                    if (action != null) {
                        when (action) {
                            // Both mark actions send the same update, which carries the title from
                            // the sheet.
                            ChecklistItemAction.MARK_AS_DONE,
                            ChecklistItemAction.MARK_AS_INCOMPLETE -> dispatchChecklistUpdate(entry, title)
                            // Deleting needs an extra confirmation, and the delete action is sent
                            // only if the user confirms.
                            ChecklistItemAction.DELETE -> DialogHelper.showConfirmation(context, DialogStyle.DialogStyleKind.DELETE) {
                                dispatch(TimelineAction.DeleteChecklistItem(entry))
                            }
                        }.exhaustive
                    } else {
                        dispatch(TimelineAction.ChecklistTitleUpdate(entry, title))
                    }
                    // The sheet is dismissed after every branch. For delete, this happens as soon
                    // as the confirmation dialog opens.
                    sheet.dismiss()
                }
            }

            is TimelineItem.EventItem -> {
                TimelineWidgets.EventDialogFactory.showOptions(context, dispatch, entry)
            }

            else -> { }
        }
    }

    /**
     * title defaults to null, which is what a plain row click sends.
     */
    private fun dispatchChecklistUpdate(item: TimelineItem.ItemGroup, title: String? = null) {
        dispatch(TimelineAction.ChecklistItemUpdate(item, title))
    }
}
