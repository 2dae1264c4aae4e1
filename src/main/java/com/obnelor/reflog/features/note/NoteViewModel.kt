/*
 * Holds the note editor's state and changes it as actions arrive. Init loads a stored note or
 * builds a new one. Later actions edit the working copy in NoteState.note, and SaveNote or Save
 * turn that draft into a stored note through store. State changes go through update, which works
 * from the state as it is at that moment. Storage work runs in launch and reports back to the
 * screen with posted events. Tags are tracked as added and removed sets next to the note's own
 * tags, and only these sets go to the repository on save.
 */
package com.obnelor.reflog.features.note

import androidx.lifecycle.ViewModel
import com.obnelor.reflog.ReflogApp
import com.obnelor.reflog.notifications.NotificationActionHandler
import com.obnelor.reflog.notifications.NotificationRepository
import androidx.lifecycle.ViewModelProvider
import com.obnelor.reflog.base.StateViewModel
import com.obnelor.reflog.base.actions.Action
import com.obnelor.reflog.core.db.entity.ChecklistMetadata
import com.obnelor.reflog.core.db.repository.BoardRepository
import com.obnelor.reflog.core.db.repository.DbBoardRepository
import com.obnelor.reflog.core.db.repository.DbNoteRepository
import com.obnelor.reflog.bookmark.support.BookmarkRepository
import com.obnelor.reflog.features.checklist.ChecklistStore
import com.obnelor.reflog.datetime.withIo
import com.obnelor.reflog.core.db.repository.NoteRepository
import com.obnelor.reflog.features.board.BoardItem
import com.obnelor.reflog.features.board.NoteBoardRepository
import com.obnelor.reflog.features.checklist.ChecklistSnapshot
import com.obnelor.reflog.features.note.dates.DeleteNoteUseCase
import com.obnelor.reflog.features.note.reminders.NoteReminders
import com.obnelor.reflog.features.note.reminders.ReminderListEvent
import com.obnelor.reflog.features.settings.task.TaskDefaultTimeOption
import com.obnelor.reflog.features.tags.component.TagAction
import com.obnelor.reflog.settings.SharedPreferencesSettings
import com.obnelor.reflog.priority.Priority
import com.obnelor.reflog.priority.PriorityAction
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.temporal.ChronoUnit

/**
 * The note and task editor: loads or starts a note, edits it through actions and saves it.
 */
class NoteViewModel(private val repository: NoteRepository,
                    boardRepository: BoardRepository,
                    private val bookmarks: BookmarkRepository,
                    private val checklistStore: ChecklistStore) : StateViewModel<NoteState>(NoteState(note = emptyNote(NoteType.LOG))) {

    /**
     * Both helpers are built once and share the injected note repository.
     */
    private val deleteUseCase = DeleteNoteUseCase(repository)
    private val noteBoards = NoteBoardRepository(repository, boardRepository)

    /**
     * Reads the state when called, so inside a coroutine it picks up changes made while that
     * coroutine was suspended; a captured state would not.
     */
    private fun update(block: (NoteState) -> NoteState) {
        setStateNow(block(getState()))
    }

    private fun updateNote(block: (Note) -> Note) {
        update { it.copy(note = block(it.note)) }
    }

    /**
     * Actions of any other kind are ignored.
     */
    override fun handleAction(action: Action) {
        when (action) {
            is NoteAction -> handleNoteAction(action)
            is ReminderListEvent -> update {
                // Reminders are rebuilt from the current map against the note's current schedule,
                // and the helper may post events.
                it.copy(reminders = NoteReminders.applyAction(it.reminders, action, it.schedule, ::postEvent))
            }
            is PriorityAction.UpdatePriority -> updateNote { it.copy(priority = action.priority) }
            is TagAction.SelectTag -> update {
                // Selecting a tag also cancels a pending removal of it. A tag that is selected and
                // then deselected ends with addedTags empty and removedTags holding it.
                it.copy(note = it.note.copy(tags = it.note.tags + action.tag),
                        addedTags = it.addedTags + action.tag, removedTags = it.removedTags - action.tag)
            }
            is TagAction.DeselectTag -> update {
                // Removal from the note matches on id, while the added and removed sets use the
                // tag's equality.
                it.copy(note = it.note.copy(tags = it.note.tags.filter { t -> t.id != action.tag.id }.toSet()),
                        addedTags = it.addedTags - action.tag, removedTags = it.removedTags + action.tag)
            }
        }
    }

    private fun handleNoteAction(action: NoteAction) {
        // This is a snapshot taken at dispatch; the coroutines below keep seeing it after they
        // suspend.
        val state = getState()
        when (action) {
            is NoteAction.Init -> init(action)
            is NoteAction.MoreOptions -> postEvent(ShowNoteBottomSheet(state))
            is NoteAction.TogglePin -> update { it.copy(pinToNotification = !it.pinToNotification) }
            is NoteAction.PinNotification -> state.original?.let { pin(it) }
            is NoteAction.Close -> update { it.copy(closed = true) }
            is NoteAction.Delete -> launch {
                // Only a stored note can be deleted, so in create mode nothing happens.
                val note = state.original ?: return@launch
                deleteUseCase.deleteNote(note, NoteSource2.NOTE_DETAILS)
                update { it.copy(closed = true) }
                postEvent(NoteDeleted(note))
            }
            is NoteAction.AddToCalendar -> postEvent(AddToCalendar(state.note))
            is NoteAction.Share -> postEvent(ShowShareOption(state.note, action.checklist))
            is NoteAction.Duplicate -> launch {
                val now = ZonedDateTime.now()
                // The copy gets its own checklist with the same items, and its own reminders (empty ids get new ones).
                val checklist = state.note.checklist?.let { withIo { checklistStore.copy(it.id) } }
                // The copy is stored as a new note: id, serverId and syncedAt are cleared, and
                // created and updated are set to now.
                val copy = state.note.copy(id = "", serverId = null, created = now, updated = now, syncedAt = null, checklist = checklist,
                        reminders = state.note.reminders.map { it.copy(id = "") })
                // Every tag of the copy is passed as added and none as removed.
                val created = repository.createOrUpdateNote(copy, copy.tags, emptySet())
                NoteChange.Created(NoteSource2.NOTE_DETAILS, created).notifyUpdated()
                postEvent(NoteDuplicated(created))
            }
            is NoteAction.SetTaskStatus -> launch {
                // Works only on a stored note, and the status is written right away rather than at
                // save.
                val original = state.original ?: return@launch
                val updated = repository.updateTaskStatus(original, action.status)
                // Both original and the working copy take the new status, with completedAt taken
                // from the repository's result.
                update { it.copy(original = updated, note = it.note.copy(taskStatus = action.status, completedAt = updated.completedAt)) }
                NoteChange.Edited(NoteSource2.NOTE_DETAILS, updated).notifyUpdated()
            }
            is NoteAction.DoneChanged -> updateNote {
                // Unlike SetTaskStatus, this changes only the draft.
                it.copy(taskStatus = action.item, completedAt = if (action.item == NoteStatus.DONE) ZonedDateTime.now() else null)
            }
            is NoteAction.Convert -> {
                // Any type change resets the task to pending and clears completedAt, even when the
                // type stays the same.
                updateNote { it.copy(type = action.type, taskStatus = NoteStatus.PENDING, completedAt = null) }
                // An immediate save applies only to a stored note; a new note keeps the change
                // until the user saves.
                if (action.save && state.mode == NoteMode.EDIT) {
                    // The state is read again so that store sees the type just set, not the
                    // earlier snapshot.
                    launch { store(getState(), getState().title, getState().description, null) }
                }
            }
            is NoteAction.ChecklistCreated -> update {
                // The metadata counts all items and the done ones; for example, 5 items with 2
                // ticked give 5 and 2.
                it.copy(checklistState = NoteChecklistState(action.checklist.id),
                        note = it.note.copy(checklist = ChecklistMetadata(action.checklist.id, action.checklist.items.size, action.checklist.items.count { item -> item.isDone })))
            }
            is NoteAction.BoardSelected -> {
                val list = action.list
                // Null takes the note off its list. Picking the list it is already on does
                // nothing, so its position is kept.
                if (list == null) {
                    updateNote { it.copy(list = null) }
                } else if (state.note.list?.boardListId != list.id) {
                    placeOnList(list.id)
                }
            }
            is NoteAction.ImportBookmark -> {
                // Nothing renders until the template is copied in.
                update { it.copy(initialized = false) }
                // importBookmark sets initialized back to true when it finishes, including when
                // the bookmark is not found.
                importBookmark(action.bookmarkId)
            }
            is NoteAction.Reschedule -> updateNote { it.copy(timestamp = BoardItem.createFor(action.date, action.time)) }
            is NoteAction.DateSelected -> updateNote { it.copy(timestamp = BoardItem.create(action.date, it.timestamp?.time)) }
            is NoteAction.TimeSelected -> updateNote {
                // A note with no schedule that is given 9:30 gets today at 9:30. DateSelected, by
                // contrast, keeps the current time.
                it.copy(timestamp = BoardItem.create(it.timestamp?.date ?: LocalDate.now(), action.dateTime))
            }
            is NoteAction.DateClicked -> postEvent(ShowDatePicker(state.schedule?.date))
            is NoteAction.TimeClicked -> postEvent(ShowTimePicker(state.schedule?.time))
            is NoteAction.AutoSave -> update { it.copy(title = action.title, description = action.description) }
            // Done and back both save and close the editor; the plus button saves and starts a new note.
            is NoteAction.SaveNote -> save(action.title, action.description, action.snapshot, startNew = false)
            is NoteAction.Save -> save(action.title, action.description, action.snapshot, startNew = true)
        }
    }

    private fun init(action: NoteAction.Init) {
        // The fragment dispatches Init again when its view comes back (e.g. from the tag screen):
        // the note being edited stays.
        if (getState().initialized) return
        val extras = action.extras
        // Until the note loads, initialized stays false, so saves are ignored.
        if (action.noteId != null) {
            launch {
                val note = repository.loadNote(action.noteId)
                // A note that does not exist sends the screen back.
                if (note == null) {
                    postEvent(GoBack)
                    return@launch
                }
                // The whole state is replaced, with original, savedNote and the draft text all
                // taken from the loaded note.
                setStateNow(NoteState(
                        initialized = true,
                        mode = NoteMode.EDIT,
                        note = note,
                        original = note,
                        savedNote = note,
                        title = note.title,
                        description = note.description,
                        reminders = toRelative(note),
                        checklistState = NoteChecklistState(note.checklist?.id)
                ))
            }
        } else {
            // A note made from a bookmark (template) is a task unless the route says otherwise.
            val type = action.type ?: extras?.type ?: if (action.bookmarkId != null) NoteType.TASK else NoteType.LOG
            // action.date takes priority over extras.date.
            val date = action.date ?: extras?.date
            // A new task given no time takes the default time of the task settings.
            val defaultTime = LocalTime.now().truncatedTo(ChronoUnit.MINUTES).takeIf {
                type == NoteType.TASK && SharedPreferencesSettings.getInstance().getTaskDefaultTime("timeline") == TaskDefaultTimeOption.CURRENT_TIME
            }
            val note = emptyNote(type).copy(
                    title = extras?.title ?: "",
                    description = extras?.description ?: "",
                    timestamp = BoardItem.createFor(date, extras?.time ?: defaultTime)
            )
            // The default task reminder, if any, is keyed by its tempId, the same key that store
            // matches on.
            val reminder = NoteReminders.createTaskReminder(type, note.timestamp)
            // A note made from a bookmark is shown once the bookmark is copied in.
            setStateNow(NoteState(
                    initialized = action.bookmarkId == null,
                    mode = NoteMode.CREATE,
                    note = note,
                    reminders = reminder?.let { mapOf(it.tempId to it) } ?: emptyMap()
            ))
            // Both run after the new state is set, and each later updates only its own fields on
            // the state current at that time.
            action.boardId?.let { placeOnList(it) }
            action.bookmarkId?.let { importBookmark(it) }
        }
    }

    /**
     * Copies the bookmark's title, text, priority and tags into the new note, and its checklist
     * into a new checklist of the note.
     */
    private fun importBookmark(bookmarkId: String) {
        launch {
            val bookmark = bookmarks.load(bookmarkId)
            // A missing bookmark just shows the empty new note.
            if (bookmark == null) {
                update { it.copy(initialized = true) }
                return@launch
            }
            // The bookmark's checklist is copied so the note gets its own checklist. With no
            // checklist, the note keeps its current one.
            val copy = bookmark.checklist?.id?.let { id -> withIo { checklistStore.copy(id) } }
            update {
                it.copy(
                        initialized = true,
                        bookmark = bookmark,
                        title = bookmark.title,
                        description = bookmark.description,
                        addedTags = it.addedTags + bookmark.tags,
                        checklistState = copy?.let { c -> NoteChecklistState(c.id) } ?: it.checklistState,
                        note = it.note.copy(
                                title = bookmark.title,
                                description = bookmark.description,
                                priority = bookmark.priority,
                                tags = it.note.tags + bookmark.tags,
                                checklist = copy ?: it.note.checklist
                        )
                )
            }
        }
    }

    /**
     * Puts the note at the end of the list.
     */
    private fun placeOnList(listId: String) {
        launch {
            val position = noteBoards.getPosition(listId)
            // The position is set on the note as it stands when the lookup finishes.
            updateNote { it.copy(list = NoteBoardList(listId, position)) }
        }
    }

    /**
     * Reminders are keyed by their stored id, which store later matches as tempId.
     */
    private fun toRelative(note: Note): Map<String, com.obnelor.reflog.features.note.reminders.SingleRelativeReminder> {
        return note.reminders.associate {
            it.id to com.obnelor.reflog.features.note.reminders.SingleRelativeReminder(it.id, it.relativeTime, it.timestamp)
        }
    }

    private fun save(title: String, description: String, snapshot: ChecklistSnapshot?, startNew: Boolean) {
        val state = getState()
        // A save that arrives before initialization, while a note or bookmark is still loading, is
        // dropped.
        if (!state.initialized) {
            return
        }

        // A new note with no text and no checklist is not stored: the screen just closes.
        if (state.mode == NoteMode.CREATE && title.isBlank() && description.isBlank() && snapshot?.checklist?.items.isNullOrEmpty()) {
            // Save and new with nothing to store leaves the editor as it is.
            if (!startNew) {
                postEvent(GoBack)
            }
            return
        }

        launch {
            // Works from the snapshot taken at the call, so changes made while store runs are not
            // included.
            val saved = store(state, title, description, snapshot)
            val created = state.mode == NoteMode.CREATE
            // The pin box of a new note pins it once it is stored.
            if (created && state.pinToNotification) {
                pin(saved)
            }
            if (!startNew) {
                // savedNote and original now hold the stored note, and closed lets the screen
                // leave.
                update { it.copy(savedNote = saved, original = saved, closed = true) }
                postEvent(NoteSavedEvent(saved, created, state.bookmark))
            } else {
                // Save and new: the editor starts over with a note of the same type and date.
                val next = emptyNote(state.note.type).copy(timestamp = state.note.timestamp)
                // Tags, reminders, checklist and list are not carried over to the next note.
                setStateNow(NoteState(initialized = true, mode = NoteMode.CREATE, note = next))
                postEvent(NewNoteCreated(saved))
            }
        }
    }

    private fun pin(note: Note) {
        val notification = NoteFactory.createNotification(note, NotificationRepository.getInstance()).build()
        NotificationActionHandler.handle(ReflogApp.getInstance(), notification)
    }

    private suspend fun store(state: NoteState, title: String, description: String, snapshot: ChecklistSnapshot?): Note {
        val base = state.note
        // Each editor reminder is built against the note's schedule, using the stored reminder
        // with the same id if there is one. Reminders the builder returns null for are dropped.
        val reminders = state.reminders.values.mapNotNull { relative ->
            NoteReminders.buildReminder(relative, base.reminders.find { it.id == relative.tempId }, base.timestamp)
        }
        // A checklist from the snapshot takes priority; otherwise the note keeps its earlier
        // metadata.
        val checklist = snapshot?.checklist?.let { ChecklistMetadata(it.id, it.items.size, it.items.count { item -> item.isDone }) }
                ?: base.checklist
        val now = ZonedDateTime.now()
        val note = base.copy(
                title = title,
                description = description,
                updated = now,
                reminders = if (base.taskStatus != NoteStatus.DONE) reminders else emptyList(),
                checklist = checklist,
                completedAt = if (base.taskStatus == NoteStatus.DONE) base.completedAt ?: now else null
        )
        return repository.createOrUpdateNote(note, state.addedTags, state.removedTags)
    }

    class Factory : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Returns a NoteViewModel whatever class is requested.
            return NoteViewModel(DbNoteRepository.create(), DbBoardRepository.create(), BookmarkRepository.instance,
                    ChecklistStore()) as T
        }
    }

    companion object {
        /**
         * A blank user note with an empty id, pending and unprioritized, created and updated now;
         * its other fields keep Note's defaults.
         */
        fun emptyNote(type: NoteType): Note {
            val now = ZonedDateTime.now()
            return Note(
                    id = "",
                    title = "",
                    description = "",
                    created = now,
                    updated = now,
                    type = type,
                    taskStatus = NoteStatus.PENDING,
                    priority = Priority.UNPRIORITZED,
                    generatedBy = NoteSource.USER,
                    deleted = false
            )
        }
    }
}

typealias NoteViewModelFactory = NoteViewModel.Factory
