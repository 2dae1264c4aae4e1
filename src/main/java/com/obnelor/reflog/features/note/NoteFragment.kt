/*
 * Runs the editor for one note or task, either creating it or editing an existing one.
 * onViewCreated wires the views and sub-components to a NoteViewModel, and user actions become
 * NoteAction values dispatched to it. State comes back through observeState into renderState,
 * which fills the text fields once and then drives the toolbar, tags, checklist, reminders and
 * board list. One-off results arrive as transient events in onTransientEvents, which may navigate
 * back. Saving, adding another note, back press and view destruction each read and trim the two
 * fields and send them to the view model.
 */
package com.obnelor.reflog.features.note

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import app.ui.util.animateCheckbox
import app.ui.util.emptyAsNull
import app.ui.util.makeMultilineWithoutEnter
import app.ui.util.resourceText
import app.ui.util.show
import app.ui.util.showKeyboard
import app.ui.util.textToString
import app.ui.util.toEditable
import com.obnelor.reflog.ReflogApp
import com.obnelor.reflog.base.AnalyticsParams
import com.obnelor.reflog.base.BaseFragment
import com.obnelor.reflog.base.BaseViewModel
import com.obnelor.reflog.base.ResultBus
import com.obnelor.reflog.base.events.TransientEvent
import com.obnelor.reflog.base.events.common.UndoEvent
import com.obnelor.reflog.bookmark.support.Bookmark
import com.obnelor.reflog.core.banners.BannerEvent
import com.obnelor.reflog.core.banners.InfoBannerComponent
import com.obnelor.reflog.core.prefs.AppPreferences
import com.obnelor.reflog.priority.Priority
import com.obnelor.reflog.priority.PriorityBinder
import com.obnelor.reflog.datetime.showSnackbar
import com.obnelor.reflog.datetime.showSnackbarRes
import com.obnelor.reflog.datetime.showToastRes
import com.obnelor.reflog.datetime.withDelay
import com.obnelor.reflog.features.board.ui.lists.BoardListComponent
import com.obnelor.reflog.features.checklist.ChecklistComponent
import com.obnelor.reflog.features.note.reminders.ReminderActionHandler
import com.obnelor.reflog.features.note.reminders.ReminderType
import com.obnelor.reflog.features.note.reminders.TaskReminderComponent
import com.obnelor.reflog.features.note.reminders.isValid
import com.obnelor.reflog.features.purchases.AddOnPrompt
import com.obnelor.reflog.features.purchases.FeatureGuard
import com.obnelor.reflog.features.purchases.FreemiumMessageHelper
import com.obnelor.reflog.trial.FreeTrialManager
import com.obnelor.reflog.features.reminders.relative.RelativeReminder
import com.obnelor.reflog.features.tags.component.ManageTagsComponent
import com.obnelor.reflog.widgets.ScrollKeyboardDismiss
import com.obnelor.reflog.widgets.TextChangeWatcher
import com.obnelor.reflog.widgets.toolbar.AppBarOption
import com.obnelor.reflog.widgets.toolbar.AppToolbar
import com.xiayihui.tools.R
import org.threeten.bp.ZonedDateTime

class NoteFragment : BaseFragment() {

    private lateinit var viewModel: BaseViewModel<NoteState>
    private lateinit var toolbar: AppToolbar

    private lateinit var root: View
    private lateinit var rootContainer: View
    private lateinit var title: EditText
    private lateinit var description: EditText
    private lateinit var checkBox: AppCompatCheckBox

    private lateinit var infoBannerComponent: InfoBannerComponent
    private lateinit var freemiumMessageHelper: FreemiumMessageHelper

    private lateinit var manageTagsComponent: ManageTagsComponent
    private lateinit var taskReminderComponent: TaskReminderComponent
    private lateinit var checklistComponent: ChecklistComponent
    private lateinit var optionsComponent: NoteOptionsComponent
    private lateinit var boardListComponent: BoardListComponent

    private lateinit var addCta: View
    private lateinit var scrollKeyboardDismiss: ScrollKeyboardDismiss

    private lateinit var textChangeWatcher: TextChangeWatcher

    /**
     * Guards displayNote so that title and description are written from state only until text has
     * been placed; without it, every later render would overwrite what the user typed. It is reset
     * when the view is created and when a bookmark is imported.
     */
    private var textPrefilled: Boolean = false

    /**
     * Refreshes the reminder add-on message on every resume, not only when the view is first
     * built.
     */
    override fun onResume() {
        super.onResume()
        freemiumMessageHelper.refresh()
    }

    /**
     * Empty because displayNote sets the toolbar title from the mode and note type on each render.
     */
    override fun title(context: Context): String {
        return ""
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Throws if no toolbar can be found for this fragment.
        toolbar = AppToolbar.forFragment(this)!!
        this.root = view

        // The fragment can outlive its view, and a new view starts with empty fields, so the text
        // must be written again from state.
        textPrefilled = false

        val nestedScrollView = view.findViewById<NestedScrollView>(R.id.scroll_view)
        scrollKeyboardDismiss = ScrollKeyboardDismiss(nestedScrollView)

        rootContainer = view.findViewById(R.id.root_container)
        title = view.findViewById(R.id.title)
        title.makeMultilineWithoutEnter(50)

        description = view.findViewById(R.id.description)

        // Saves with exit = false; a back press goes through isPopEnabled, which saves with exit =
        // true.
        view.findViewById<View>(R.id.done_cta).setOnClickListener { saveNote(false) }

        // Dispatches Save rather than SaveNote; the NewNoteCreated event then clears the fields.
        // renderState shows this button only in CREATE mode when isAddAllowed is set.
        addCta = view.findViewById<View>(R.id.plus_cta).apply {
            setOnClickListener { createNewNote() }
        }

        // The lambda reads the viewModel field when it is called, not here, so this works before
        // the field is assigned below, as long as the component dispatches nothing during
        // construction. The same holds for the checklist callback.
        manageTagsComponent = ManageTagsComponent(this, view) { viewModel.dispatch(it) }

        checklistComponent = view.findViewById<ChecklistComponent>(R.id.checklist_component).also {
            it.attachToFragment(this)
            it.onChecklistCreated = { checklist ->
                viewModel.dispatch(NoteAction.ChecklistCreated(checklist))
            }
        }

        checkBox = view.findViewById(R.id.checkbox)
        // The animation and the completion hook run only when the box becomes checked. Unchecking
        // only dispatches PENDING.
        checkBox.setOnClickListener {
            if (checkBox.isChecked) {
                animateCheckbox(checkBox)
                ReflogApp.instance.appComponents.onTaskCompleted()
            }
            viewModel.dispatch(NoteAction.DoneChanged(item = if (checkBox.isChecked) NoteStatus.DONE else NoteStatus.PENDING))
        }

        // Kept hidden until the first non-null state arrives, so an empty form is never shown.
        rootContainer.show(false)

        viewModel = ViewModelProvider(this, NoteViewModelFactory())
                .get(NoteViewModel::class.java).apply {
                    // Tied to viewLifecycleOwner, so observation stops when this view is destroyed
                    // even if the fragment lives on.
                    observeState(viewLifecycleOwner) {
                        if (it != null) {
                            rootContainer.show(true)
                            renderState(it)
                        }
                    }
                }

        val priorityView = view.findViewById<TextView>(R.id.option_assign_priority)
        val priorityBinder = PriorityBinder(DisplayModelSelector)
        // The binder reads the priority from each NoteState through DisplayModelSelector.
        priorityBinder.bind(this, priorityView, viewModel)

        // A single guard is shared by the freemium helper, the reminder handler, the options
        // component and the board list.
        val guard = FeatureGuard.create(requireContext())
        freemiumMessageHelper = FreemiumMessageHelper(guard, FreeTrialManager(requireContext()), featureType = AddOnPrompt.TASK_REMINDERS)

        // Both sections are built only for the wiring they do in their constructors; the instances
        // are not kept.
        NoteHeaderSection(viewModel, this, view)
        NoteDateTimeSection(viewModel, this, view)

        taskReminderComponent = view.findViewById(R.id.task_reminder_component)

        // Kept by nothing here either; it is built for the wiring it does with the reminder
        // component and dispatch.
        ReminderActionHandler(
            fragment = this,
            featureGuard = guard,
            freemiumMessageHelper = freemiumMessageHelper,
            component = taskReminderComponent,
            dispatch = { viewModel.dispatch(it) }
        )

        optionsComponent = NoteOptionsComponent(
            viewModel = viewModel,
            checklistViewModel = checklistComponent.getChecklistViewModel(),
            fragment = this,
            featureGuard = guard,
            titleView = title,
            descriptionView = description,
            root = view
        )

        infoBannerComponent = InfoBannerComponent(this, view.findViewById<FrameLayout>(R.id.info_banner_container))

        boardListComponent = BoardListComponent(
            this,
            guard,
            view.findViewById(R.id.option_board_list_container),
            selectCallback = { viewModel.dispatch(NoteAction.BoardSelected(it)) }
        )

        // Transient events are handled in onTransientEvents for as long as the fragment holds the
        // subscription.
        addSubscription(viewModel.subscribe(::onTransientEvents))

        // Shows a snackbar when a repeating task created from this note reports its id. Because
        // the callback is built with once = true, the key is finished after the first String
        // arrives.
        val rtaskCreatedCallback: (String) -> Unit = { rtaskId ->
            getView()?.showSnackbarRes(R.string.rtask_created_message)
        }
        val bus = ResultBus.instance
        addSubscription(bus.subscribe(
            "repeating_task_created_from_note",
            StringEventCallback(bus, rtaskCreatedCallback, true, "repeating_task_created_from_note")
        ))

        // Screens opened without a NoteRoute dispatch no initial action here.
        val route = getScreen() as? NoteRoute
        if (route != null) {
            viewModel.dispatch(NoteRouteActions.create(route.noteId, route.schedule?.date, route.schedule?.type, route.schedule, route.text, route.boardId))
        }

        // A template picked on BookmarkSelectionScreen fills this editor, and its texts fill the
        // fields again. Subscribed after Init, which would otherwise start the note over.
        addSubscription(bus.subscribe("select_bookmark") { value ->
            if (value is Bookmark) {
                // Without this reset, displayNote would skip the imported texts because text was
                // already placed.
                textPrefilled = false
                viewModel.dispatch(NoteAction.ImportBookmark(value.id))
            }
        })

        // Each edit of the title or description refreshes the discard option. The watcher is
        // removed again in onDestroyView.
        textChangeWatcher = TextChangeWatcher {
            optionsComponent.refreshDiscardOption()
        }

        title.addTextChangedListener(textChangeWatcher)
        description.addTextChangedListener(textChangeWatcher)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.note_screen_layout, container, false)
    }

    /**
     * Returning false blocks the default pop. Leaving then depends on the view model answering the
     * save with NoteSavedEvent, GoBack or CloseNoteEvent.
     */
    override fun isPopEnabled(): Boolean {
        saveNote(true)
        return false
    }

    override fun onDestroyView() {
        // The watchers are removed first so that no edit callback reaches optionsComponent during
        // teardown.
        title.removeTextChangedListener(textChangeWatcher)
        description.removeTextChangedListener(textChangeWatcher)

        val title = title.text.toString().trim()
        val desc = description.text.toString().trim()

        // Dispatches AutoSave with the trimmed text and then runs any pending checklist action,
        // both before super.onDestroyView.
        viewModel.dispatch(NoteAction.AutoSave(title, desc))
        checklistComponent.runPendingAction()
        super.onDestroyView()
    }

    override fun getScreenName(): String {
        // A route with no noteId means a new note is being created.
        return if ((getScreen() as? NoteRoute)?.noteId == null) {
            "create log"

        } else {
            "log detail"
        }
    }

    private fun onTransientEvents(event: TransientEvent) {
        when (event) {
            is GoBack -> {
                getScreen()?.goBack()
            }

            is NoteSavedEvent -> {
                // The bookmark_item_created result is posted only when the saved note came from a
                // bookmark and the route's schedule asked for it.
                if (event.bookmark != null &&
                    (getScreen() as? NoteRoute)?.schedule?.setBookmarkImportedResult == true) {
                    ResultBus.instance.post(
                        name = "bookmark_item_created",
                        params = AnalyticsParams.of(event.note.id)
                    )
                }

                // Other screens are told either Created or Edited, depending on isCreated.
                if (event.isCreated) {
                    NoteChange.Created(ChangeSource.NOTE_DETAILS, event.note).notifyUpdated()
                } else {
                    NoteChange.Edited(ChangeSource.NOTE_DETAILS, event.note).notifyUpdated()
                }

                // The toast is shown only when the route's schedule asks for it. The screen goes
                // back either way.
                if ((getScreen() as? NoteRoute)?.schedule?.showToastWhenSaved == true) {
                    requireContext().showToastRes(R.string.item_saved_successful_message)
                }
                getScreen()?.goBack()
            }

            is UndoEvent -> {
                getView()?.showSnackbar(event.message.textToString(requireContext()))
            }

            is NewNoteCreated -> {
                // The fields are cleared for the next entry, and the note in event.old is
                // announced as created.
                title.setText("".toEditable())
                description.setText("".toEditable())

                NoteChange.Created(ChangeSource.NOTE_DETAILS, event.old).notifyUpdated()
            }

            is BannerEvent -> {
                infoBannerComponent.display(event)
            }

            is CloseNoteEvent -> {
                getScreen()?.goBack()
            }
        }
    }

    private fun renderState(state: NoteState) {
        // States that are not ready are ignored completely, so nothing below is updated.
        if (!state.isReady) {
            return
        }

        if (state.mode == NoteMode.EDIT) {
            // The more option is offered only in EDIT mode, and onOptionSelected handles it.
            toolbar.setOption1(AppBarOption.moreOption())
        } else {
            toolbar.setOption1(null)
        }

        displayNote(state)

        manageTagsComponent.setTags(state.tags)

        checklistComponent.sendSourceEvent(state.checklistState.id, "note")

        addCta.show(state.mode == NoteMode.CREATE && state.isAddAllowed)

        // Chooses the base time and default type for reminders. With no relative reminder and a
        // current time of Monday 15:42, the base is Tuesday 09:00:00.000 in the current zone, of
        // type CUSTOM. With a relative reminder but no absolute value, its own day is moved to
        // 09:00 and the type is ABS_DAY. Otherwise its time is used unchanged, with type RELATIVE.
        val reminderPair = when {
            state.relativeReminder == null -> {
                ZonedDateTime.now()
                    .plusDays(1)
                    .withHour(9)
                    .withMinute(0)
                    .withSecond(0)
                    .withNano(0) to ReminderType.CUSTOM
            }
            state.relativeReminder.absolute == null -> {
                state.relativeReminder.time
                    .withHour(9)
                    .withMinute(0)
                    .withSecond(0)
                    .withNano(0) to ReminderType.ABS_DAY
            }
            else -> {
                state.relativeReminder.time to ReminderType.RELATIVE
            }
        }

        val (baseReminderTime, defaultReminderType) = reminderPair

        // Keeps only reminders whose parsed pattern relation is valid for the chosen default type.
        // A pattern that fails to parse passes null to isValid.
        val reminders = state.reminders.values.filter {
            defaultReminderType.isValid(RelativeReminder.parse(it.pattern)?.relation)
        }
        taskReminderComponent.setReminders(reminders, baseReminderTime, defaultReminderType)
        boardListComponent.setSelected(state.boardList?.boardListId)

        scrollKeyboardDismiss.bind(state.note.description, description)
    }

    private fun displayNote(state: NoteState) {
        // Text from state wins when it is non-empty; otherwise the stored note's text is used. For
        // example, state title "" and note title "Buy milk" show "Buy milk".
        if (!textPrefilled) {
            val title = state.title.emptyAsNull() ?: state.note.title
            val desc = state.description.emptyAsNull() ?: state.note.description

            // When both are empty and a saved note exists, the flag stays false so that a later
            // render can still fill the fields. Without a saved note, the fields are marked as
            // filled, and in CREATE mode the keyboard opens on the title after 300 ms.
            if (title.isEmpty() && desc.isEmpty()) {
                if (state.savedNote != null) {
                    textPrefilled = false
                } else {
                    textPrefilled = true

                    if (state.mode == NoteMode.CREATE) {
                        withDelay(300) {
                            showKeyboard(this@NoteFragment.title)
                        }
                    }
                }

            } else {
                this.title.setText(title.toEditable())
                description.setText(desc.toEditable())
                textPrefilled = true

                // Places the cursor at the end of each filled field.
                this.title.setSelection(this.title.text.toString().length)
                description.setSelection(description.text.toString().length)
            }
        }

        val autogen = root.findViewById<View>(R.id.autogen_warning)

        // The warning is shown for any note whose source is not USER.
        autogen.show(state.note.generatedBy != NoteSource.USER)

        updateTitleHint(state)

        // The done checkbox is shown only for tasks in EDIT mode, but its checked state is updated
        // in every case.
        checkBox.show(state.mode == NoteMode.EDIT && state.noteType == NoteType.TASK)
        checkBox.isChecked = state.status == NoteStatus.DONE

        // Four titles: create note, create task, note and task, chosen by mode and then by type.
        if (state.mode == NoteMode.CREATE) {
            if (state.noteType == NoteType.LOG) {
                toolbar.setTitle(resourceText(R.string.create_note_screen_title))
            } else {
                toolbar.setTitle(resourceText(R.string.create_task_screen_title))
            }
        } else if (state.noteType == NoteType.LOG) {
            toolbar.setTitle(resourceText(R.string.note_screen_title))
        } else {
            toolbar.setTitle(resourceText(R.string.task_screen_title))
        }

        toolbar.setTitleIcon(if (state.noteType == NoteType.LOG) {
            R.drawable.ic_menu_note_outline_theme_24dp
        } else {
            R.drawable.ic_menu_calendar_check_theme_24dp
        })
    }

    private fun updateTitleHint(state: NoteState) {
        // The when covers LOG and TASK and has no else branch.
        title.setHint(when (state.noteType) {
            NoteType.LOG -> R.string.note_title_hint
            NoteType.TASK -> R.string.task_title_hint
        })
    }

    /**
     * Sends the same data as createNewNote, but through SaveNote with the exit flag: false from
     * the done button, true from a back press.
     */
    private fun saveNote(exit: Boolean) {
        val title = title.text.toString().trim()
        val description = description.text.toString().trim()
        val snapshot = checklistComponent.getSnapshot()
        viewModel.dispatch(NoteAction.SaveNote(title, description, snapshot, exit))
    }

    private fun createNewNote() {
        val title = title.text.toString().trim()
        val description = description.text.toString().trim()
        val snapshot = checklistComponent.getSnapshot()
        viewModel.dispatch(NoteAction.Save(title, description, snapshot))
    }

    override fun onOptionSelected(option: String, view: View) {
        // Any option other than "more" is ignored.
        when(option) {
            "more" -> {
                viewModel.dispatch(NoteAction.MoreOptions)
            }
        }
    }

    /**
     * A stateless function object that gives PriorityBinder the priority of a NoteState.
     */
    private object DisplayModelSelector: (NoteState) -> Priority  {
        override fun invoke(p1: NoteState): Priority {
            return p1.priority
        }
    }

    // Forwards String results to the callback and, if requested, finishes the key on the bus.
    private class StringEventCallback(
        private val bus: ResultBus,
        private val callback: (value: String) -> Unit,
        private val once: Boolean,
        private val key: String
    ): (Any) -> Unit {
        /**
         * Values that are not Strings are ignored and do not finish the key.
         */
        override fun invoke(value: Any) {
            if (value is String) {
                callback(value)

                if (once) {
                    bus.finish(key)
                }
            }
        }
    }
}
