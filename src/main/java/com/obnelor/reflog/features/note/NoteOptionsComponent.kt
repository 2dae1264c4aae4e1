/*
 * Connects the note screen's option buttons, pin checkbox and options bottom sheet to the note
 * view model. Clicks either dispatch NoteAction values or navigate through the fragment's screen.
 * The latest loaded NoteState and ChecklistState are kept in fields filled by the state observers,
 * and these drive which options are visible and what checklist text is shared. One-off
 * TransientEvents from the view model trigger navigation back, snackbars, calendar and share
 * intents, the discard confirmation and the bottom sheet. refreshDiscardOption is public so
 * outside code can re-check the discard button, and it does nothing until a note state has been
 * bound.
 */
package com.obnelor.reflog.features.note

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import app.ui.util.DimensionUtils
import app.ui.util.emptyAsNull
import app.ui.util.findViewTyped
import app.ui.util.getTrimmedText
import app.ui.util.resourceText
import app.ui.util.show
import app.ui.util.textToString
import com.obnelor.reflog.base.BaseFragment
import com.obnelor.reflog.base.BaseViewModel
import com.obnelor.reflog.base.events.TransientEvent
import com.obnelor.reflog.datetime.SnackbarAction
import com.obnelor.reflog.datetime.addToCalendar
import com.obnelor.reflog.datetime.shareNote
import com.obnelor.reflog.datetime.showSnackbar
import com.obnelor.reflog.datetime.showSnackbarRes
import com.obnelor.reflog.datetime.withDelay
import com.obnelor.reflog.features.bookmarks.list.BookmarkSelectionScreen
import com.obnelor.reflog.features.checklist.ChecklistState
import com.obnelor.reflog.features.checklist.ChecklistViewModel
import com.obnelor.reflog.features.purchases.FeatureGuard
import com.obnelor.reflog.features.task.repeating.details.RepeatingTaskDetailPath
import com.obnelor.reflog.notifications.NotificationChannelManager
import com.obnelor.reflog.widgets.ViewUtils
import com.obnelor.reflog.widgets.dialog.DialogHelper
import com.obnelor.reflog.widgets.dialog.DialogStyle
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import com.xiayihui.tools.R

/**
 * titleView and descriptionView only feed the change check in refreshDiscardOption, and root is
 * the layout searched for every option view.
 */
class NoteOptionsComponent(private val viewModel: BaseViewModel<NoteState>,
                           checklistViewModel: ChecklistViewModel,
                           private val fragment: BaseFragment,
                           featureGuard: FeatureGuard,
                           private val titleView: EditText,
                           private val descriptionView: EditText,
                           private val root: View) {

    /**
     * Both fields stay null until the first loaded state arrives, so code that reads them returns
     * early or passes null in the meantime.
     */
    private var checklist: ChecklistState? = null
    private var note: NoteState? = null

    init {
        // Passing true lets a note whose title and description are both blank close without a
        // confirmation dialog.
        root.findViewById<View>(R.id.option_discard_log).setOnClickListener {
            attemptDiscard(true)
        }

        root.findViewById<View>(R.id.option_more_options).setOnClickListener {
            viewModel.dispatch(NoteAction.MoreOptions)
        }

        root.findViewById<View>(R.id.option_import_bookmark).setOnClickListener {
            // If getScreen returns null the click does nothing.
            val screen = fragment.getScreen() ?: return@setOnClickListener
            screen.pushTo(BookmarkSelectionScreen())
        }

        root.findViewById<View>(R.id.option_edit_repeating_task).setOnClickListener {
            // Reads the last bound note, so before the first bind, or when the id is missing or
            // empty, the click is ignored.
            val repeatingTaskId = note?.note?.repeatingTaskId?.emptyAsNull() ?: return@setOnClickListener
            withDelay(120) {
                // The screen is looked up again inside the delayed block and the navigation is
                // skipped if it is null by then.
                val screen = fragment.getScreen() ?: return@withDelay
                screen.replaceWith(RepeatingTaskDetailPath(repeatingTaskId), false, true)
            }
        }

        // The click only dispatches a toggle, and the checked state is then set again from the new
        // state in bindNote.
        root.findViewById<CheckBox>(R.id.checkbox_pin_to_notification).setOnClickListener {
            viewModel.dispatch(NoteAction.TogglePin)
        }

        // Null states and states that are not yet loaded are skipped, so bindNote only ever sees
        // loaded data.
        viewModel.observeState(fragment.viewLifecycleOwner) {
            it?.let {
                if (it.isLoaded()) {
                    bindNote(it)
                }
            }
        }

        checklistViewModel.observeState(fragment.viewLifecycleOwner) {
            it?.let {
                if (it.isLoaded()) {
                    setChecklist(it)
                }
            }
        }

        // The subscription is handed to the fragment through addSubscription rather than kept by
        // this component.
        fragment.addSubscription(viewModel.subscribe(this::onTransientEvents))

    }

    private fun discardNote() {
        // Close is dispatched before going back, so the view model is told about the close before
        // the screen leaves.
        viewModel.dispatch(NoteAction.Close)
        fragment.getScreen()?.goBack()
    }

    private fun onTransientEvents(message: TransientEvent) {
        // The when is used as a statement with no else branch, so any other event type is ignored.
        when (message) {
            is NoteDeleted -> {
                fragment.getScreen()?.goBack()
            }

            is NoteDuplicated -> {
                root.showSnackbarRes(R.string.note_duplicated_message, action = null)
            }

            is DiscardRequested -> {
                // Passing false means a discard requested by the view model always asks for
                // confirmation, even when both fields are blank.
                attemptDiscard(false)
            }

            is ShowNoteBottomSheet -> {
                showOptionsSheet(message.state)
            }

            is AddToCalendar -> {
                fragment.requireContext().addToCalendar(message.note)
            }

            is ShowShareOption -> {
                fragment.requireContext().shareNote(message.note, message.checklist)
            }

            is ShowUndoMessage -> {
                root.showSnackbar(
                        message = message.text.textToString(fragment.requireContext()),
                        length = Snackbar.LENGTH_SHORT,
                        action = SnackbarAction(label = resourceText(R.string.generic_undo), onTap = {
                            viewModel.dispatch(message.action)
                        })
                )
            }

        }
    }


    private fun setChecklist(checklist: ChecklistState?) {
        this.checklist = checklist
    }

    /**
     * Stores the state first so that click handlers and refreshDiscardOption use it. For example,
     * CREATE mode with no bookmark shows import bookmark and hides more options, while EDIT mode
     * with a non-empty repeatingTaskId shows the edit-repeating-task option.
     */
    private fun bindNote(data: NoteState) {
        note = data
        val isCreateMode = data.mode == NoteMode.CREATE

        root.findViewById<View>(R.id.option_more_options).show(!isCreateMode)

        val showImportBookmark = data.bookmark == null && isCreateMode
        root.findViewById<View>(R.id.option_import_bookmark).show(showImportBookmark)

        val showEditRepeatingTask = data.mode == NoteMode.EDIT && data.note.repeatingTaskId?.emptyAsNull() != null
        root.findViewTyped<View>(R.id.option_edit_repeating_task).show(showEditRepeatingTask)

        // Pinning to the notification is only offered while creating a note
        val pinCheckbox = root.findViewById<CheckBox>(R.id.checkbox_pin_to_notification)
        pinCheckbox.show(isCreateMode)
        // Outside create mode the box is unchecked even if pinToNotification is true.
        pinCheckbox.isChecked = isCreateMode && data.pinToNotification

        // Must run after note is assigned, because refreshDiscardOption returns early while note
        // is null.
        refreshDiscardOption()
    }


    /**
     * A new sheet is inflated on each call and uses the state carried by the event, not the note
     * field.
     */
    private fun showOptionsSheet(note: NoteState) {
        val sheet = LayoutInflater.from(fragment.requireContext())
                .inflate(R.layout.note_screen_bottomsheet, null)

        // 20 dp is converted to pixels once and reused for every option icon.
        val checklistIconSize = DimensionUtils.dpToPx(fragment.requireContext(), 20)

        val dialog = BottomSheetDialog(fragment.requireContext(), R.style.BottomSheetDialogTheme)

        dialog.setContentView(sheet, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT))
        dialog.setCanceledOnTouchOutside(true)

        // Each option dismisses the sheet before acting. Delete is dispatched only after the
        // destructive confirmation is accepted.
        sheet.findViewById<View>(R.id.option_delete_log).apply {
            show(note.mode == NoteMode.EDIT)
            setOnClickListener {
                dialog.dismiss()
                DialogHelper.showConfirmation(fragment.requireContext(), DialogStyle.Destructive.DELETE) {
                    viewModel.dispatch(NoteAction.Delete)
                }
            }
        }

        sheet.findViewById<TextView>(R.id.option_task_done).apply {
            ViewUtils.setIconSize(this, checklistIconSize)
            // Done and undone depend on opposite task statuses, so at most one of them is shown. A
            // pending task in edit mode gets done, and a done task gets undone.
            show(note.mode == NoteMode.EDIT && note.noteType == NoteType.TASK && note.taskStatus == NoteStatus.PENDING)
            setOnClickListener {
                dialog.dismiss()
                viewModel.dispatch(NoteAction.SetTaskStatus(NoteStatus.DONE))
            }
        }


        sheet.findViewById<TextView>(R.id.option_task_unddone).apply {
            ViewUtils.setIconSize(this, checklistIconSize)
            show(note.mode == NoteMode.EDIT && note.noteType == NoteType.TASK && note.taskStatus == NoteStatus.DONE)
            setOnClickListener {
                dialog.dismiss()
                viewModel.dispatch(NoteAction.SetTaskStatus(NoteStatus.PENDING))
            }
        }


        sheet.findViewById<TextView>(R.id.option_pin_notification).apply {
            ViewUtils.setIconSize(this, checklistIconSize)
            show(note.mode == NoteMode.EDIT)

            setOnClickListener {
                dialog.dismiss()

                // PinNotification is dispatched only from the callback of runWithChannelCheck for
                // the "pinned_notes" channel.
                NotificationChannelManager.runWithChannelCheck(fragment.requireContext(), "pinned_notes") {
                    viewModel.dispatch(NoteAction.PinNotification)
                }
            }
        }

        sheet.findViewById<View>(R.id.option_add_to_calendar).apply {
            show(note.mode == NoteMode.EDIT)
            setOnClickListener {
                dialog.dismiss()

                viewModel.dispatch(NoteAction.AddToCalendar)
            }
        }

        sheet.findViewById<View>(R.id.option_share_note).apply {
            show(note.mode == NoteMode.EDIT)
            setOnClickListener {
                dialog.dismiss()

                // The checklist text is null if no loaded checklist state has arrived yet.
                viewModel.dispatch(NoteAction.Share(checklist?.text))
            }
        }

        sheet.findViewById<TextView>(R.id.option_duplicate_log).apply {
            ViewUtils.setIconSize(this, checklistIconSize)
            show(note.mode == NoteMode.EDIT)
            setOnClickListener {
                dialog.dismiss()
                viewModel.dispatch(NoteAction.Duplicate)
            }
        }

        sheet.findViewById<TextView>(R.id.option_convert_task).apply {
            ViewUtils.setIconSize(this, checklistIconSize)
            show(note.mode == NoteMode.EDIT)

            // For non-edit modes the view is already hidden, so no text or listener is set.
            if (note.mode != NoteMode.EDIT) {
                return@apply
            }

            // This when expression has no else branch, so it must cover every NoteType. LOG offers
            // conversion to TASK and TASK offers conversion to LOG, and the label and action are
            // picked together.
            val (cta, action) = when (note.noteType) {
                NoteType.LOG -> {
                    R.string.convert_to_task_cta to NoteAction.Convert(NoteType.TASK, true)
                }
                NoteType.TASK -> {
                    R.string.convert_to_note_cta to NoteAction.Convert(NoteType.LOG, true)
                }
            }

            setText(cta)
            setOnClickListener {
                dialog.dismiss()
                viewModel.dispatch(action)
            }
        }

        sheet.findViewById<TextView>(R.id.option_convert_repeating_task).apply {
            ViewUtils.setIconSize(this, checklistIconSize)

            // Only offered for tasks in edit mode that are not yet linked to a repeating task,
            // which is the opposite of the condition for option_edit_repeating_task in bindNote.
            val showRepeatingTaskConversion = note.mode == NoteMode.EDIT && note.noteType == NoteType.TASK && note.note.repeatingTaskId?.emptyAsNull() == null

            show(showRepeatingTaskConversion)

            setOnClickListener {
                dialog.dismiss()
                val screen = fragment.getScreen() ?: return@setOnClickListener
                // The current note's id is passed as from, so the repeating-task screen starts
                // from this note.
                screen.pushTo(RepeatingTaskDetailPath(from = note.note.id))
            }
        }

        dialog.show()
    }

    /**
     * Reads the title and description views from root and trims them. With ifEmpty true, a title
     * of "  " and an empty description discard at once. Any text, or ifEmpty false, shows the
     * discard warning first, and discardNote runs only if the user confirms.
     */
    private fun attemptDiscard(ifEmpty: Boolean) {
        val title = root.findViewById<EditText>(R.id.title).text.toString().trim()

        val description = root.findViewById<EditText>(R.id.description).text.toString().trim()

        if (ifEmpty && title.isBlank() && description.isBlank()) {
            discardNote()
        } else {
            DialogHelper.showConfirmation(fragment.requireContext(), DialogStyle.Warning.DISCARD) {
                discardNote()
            }
        }
    }

    /**
     * In create mode the discard option is always visible. In edit mode it is visible only when
     * NoteFactory.hasChanges reports that the trimmed title or description differ from the stored
     * state.
     */
    fun refreshDiscardOption() {
        val data = note ?: return
        root.findViewById<View>(R.id.option_discard_log).show(data.mode == NoteMode.CREATE || NoteFactory.hasChanges(data, titleView.getTrimmedText(), descriptionView.getTrimmedText()))
    }
}
