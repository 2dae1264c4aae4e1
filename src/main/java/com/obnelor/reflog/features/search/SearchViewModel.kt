/*
 * Holds the search screen's SearchState and turns actions into new states. A text query or a tag
 * id starts a search in a coroutine that loads notes, tags, board lists, repeating tasks,
 * reminders and bookmarks. The result is fed back through dispatch as a Results action, which
 * posts it. Each search or clear takes a new generation number, and a result is posted only if no
 * later one has begun. Task, reminder and bulk actions change data through the repositories and
 * then rerun the current search.
 */
package com.obnelor.reflog.features.search

import android.os.Parcelable
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.sqlite.db.SimpleSQLiteQuery
import com.obnelor.reflog.ReflogApp
import com.obnelor.reflog.base.ResultBus
import com.obnelor.reflog.base.StateViewModel
import com.obnelor.reflog.base.actions.Action
import com.obnelor.reflog.base.events.TransientEvent
import com.obnelor.reflog.bookmark.support.BookmarkRepository
import com.obnelor.reflog.core.db.repository.DbBoardRepository
import com.obnelor.reflog.core.db.repository.DbNoteRepository
import com.obnelor.reflog.core.db.repository.DbReminderRepository
import com.obnelor.reflog.core.db.repository.DbRepeatingTaskRepository
import com.obnelor.reflog.core.db.repository.NoteFilter
import com.obnelor.reflog.core.db.repository.TagRepositoryProvider
import com.obnelor.reflog.datetime.withIo
import com.obnelor.reflog.features.board.BoardList2
import com.obnelor.reflog.features.note.Note2
import com.obnelor.reflog.features.note.NoteStatus
import com.obnelor.reflog.features.note.NoteType
import com.obnelor.reflog.features.note.dates.BulkAction
import com.obnelor.reflog.features.note.dates.BulkActionHandler
import com.obnelor.reflog.features.note.dates.ListTask
import com.obnelor.reflog.features.reminders.ReminderScheduledTimeUseCase
import com.obnelor.reflog.features.reminders.ReminderToggleUseCase
import com.obnelor.reflog.features.reminders.ContextReminderActions

/**
 * Searches tasks, notes, projects, tags, repeating tasks, reminders and templates by text, or
 * collects everything that carries one tag.
 */
class SearchViewModel : StateViewModel<SearchState>(SearchState()) {

    /**
     * Each repository is created on first use, not when the view model is built.
     */
    private val noteRepository by lazy { DbNoteRepository.create() }
    private val boardRepository by lazy { DbBoardRepository.create() }
    private val reminderRepository by lazy { DbReminderRepository.create() }
    private val repeatingRepository by lazy { DbRepeatingTaskRepository.create() }
    private val bulkActionHandler by lazy { BulkActionHandler(noteRepository, boardRepository) }

    /**
     * Saved Parcelable state per section key. It lives in the view model, so it survives the view
     * being rebuilt.
     */
    private var sectionStates: Map<Int, Parcelable>? = null

    /** Bumped by each search, so an older search finishing late is dropped. */
    private var generation = 0

    /**
     * Init marks the state initialized only the first time; later Inits change nothing.
     */
    override fun handleAction(action: Action) {
        val state = getState()
        when (action) {
            is SearchAction.Init -> if (!state.initialized) {
                postState(state.copy(initialized = true, mode = SearchMode.QUERY))
            }
            is SearchAction.Query -> {
                // Trimming first means "  cat " and "cat" count as the same query, so the second
                // is skipped once initialized.
                val query = action.query.trim()
                if (query == state.query && state.initialized) {
                    return
                }
                // Bumping generation here stops a search still running from posting its results
                // over the cleared state. Everything is reset except initialized.
                if (query.isBlank()) {
                    generation++
                    postState(SearchState(initialized = true, mode = SearchMode.QUERY))
                } else {
                    search(state.copy(mode = SearchMode.QUERY, query = query))
                }
            }
            is SearchAction.LoadTag -> search(state.copy(mode = SearchMode.TAG, tagId = action.tagId))
            is SearchAction.Results -> postState(action.state)
            is SearchAction.SearchTaskEvent -> launch {
                // The note is looked up in both the task and note results; if it is in neither,
                // the event is dropped. DONE becomes PENDING and any other status becomes DONE.
                val note = (state.tasks + state.notes).firstOrNull { it.id == action.noteId }?.note ?: return@launch
                val status = if (note.taskStatus == NoteStatus.DONE) NoteStatus.PENDING else NoteStatus.DONE
                noteRepository.updateTaskStatus(note, status)
                // ResultBus is notified of the change, then the current search reruns so the new
                // status shows.
                ResultBus.notifyChanged()
                refresh()
            }
            is SearchAction.SearchReminderEvent -> launch {
                val app = ReflogApp.getInstance()
                // A fresh toggle use case is built for each event from the app instance and its
                // event bus.
                ReminderToggleUseCase(reminderRepository, ContextReminderActions(app), app.eventBus).toggleReminder(action.reminder)
                refresh()
            }
            is BulkAction -> launch {
                bulkActionHandler.processAction(action)
                ResultBus.notifyChanged()
                refresh()
            }
        }
    }

    /**
     * Reruns the current request. Outside tag mode with a blank query there is nothing to refresh,
     * so nothing runs.
     */
    private fun refresh() {
        val state = getState()
        if (state.mode == SearchMode.TAG || state.query.isNotBlank()) {
            search(state)
        }
    }

    private fun search(request: SearchState) {
        // The pre-incremented number is captured before launching. For example, search A takes 1
        // and search B takes 2; when A finishes after B, it sees 1 != 2 and is dropped.
        val current = ++generation
        // The request shows at once, keeping the previous result lists until the new ones arrive.
        setState(request)
        launch {
            val result = if (request.mode == SearchMode.TAG) loadTag(request) else loadQuery(request)
            if (current == generation) {
                dispatch(SearchAction.Results(result))
            }
        }
    }

    private suspend fun loadQuery(request: SearchState): SearchState {
        val query = request.query
        // Note ids come from a LIKE match on title or description and then from checklist matches.
        // The LinkedHashSet drops ids found by both while keeping first-found order.
        val notes = withIo {
            val ids = LinkedHashSet<String>()
            val db = ReflogApp.getDatabase()
            // The query is bound as a parameter inside %...%, so it matches anywhere in the text.
            val pattern = "%$query%"
            db.openHelper.readableDatabase.query(SimpleSQLiteQuery(
                "SELECT id FROM notes WHERE is_deleted = 0 AND (title LIKE ? OR description LIKE ?)",
                arrayOf(pattern, pattern))).use { c ->
                while (c.moveToNext()) ids.add(c.getString(0))
            }
            ids.addAll(db.checklistDao().getChecklistNoteIds(query))
            ids.toList()
        }.let { if (it.isEmpty()) emptyList() else noteRepository.loadNotes(it) }
        val tags = withIo { TagRepositoryProvider.create().getTagsMatching(query) }
        // All active board lists are loaded, then filtered by title in memory, ignoring case.
        val boards = withIo { boardRepository.getActiveBoardLists() }.filter { it.title.contains(query, true) }
        val repeating = repeatingRepository.search(query)
        // Deleted reminders are dropped here and in tag mode alike.
        val reminders = reminderRepository.search(query).filter { !it.isDeleted }
        val bookmarks = BookmarkRepository.instance.loadAll()
            .filter { it.title.contains(query, true) || it.description.contains(query, true) }
        return results(request, notes, boards, tags, repeating, reminders, bookmarks)
    }

    private suspend fun loadTag(request: SearchState): SearchState {
        // Without a tag id, the request comes back only marked initialized, its lists unchanged.
        val tagId = request.tagId ?: return request.copy(initialized = true)
        val notes = noteRepository.loadNotes(NoteFilter.ByTag(tagId))
        val repeating = repeatingRepository.getForTag(tagId)
        val reminders = reminderRepository.remindersForTag(tagId).filter { !it.isDeleted }
        val bookmarks = BookmarkRepository.instance.loadAll().filter { b -> b.tags.any { it.id == tagId } }
        // Tag mode returns no board-list or tag results.
        return results(request, notes, emptyList(), emptyList(), repeating, reminders, bookmarks)
    }

    /**
     * Wraps each note as a ListTask and splits them by type: TASK goes to tasks, every other type
     * to notes. List names are loaded only when there are repeating tasks. reminderConfig holds
     * the scheduled times computed for the reminders.
     */
    private suspend fun results(
        request: SearchState,
        notes: List<Note2>,
        boards: List<BoardList2>,
        tags: List<com.obnelor.reflog.core.db.entity.MiniTag>,
        repeating: List<com.obnelor.reflog.features.task.repeating.RepeatingTask2>,
        reminders: List<com.obnelor.reflog.features.reminders.Reminder2>,
        bookmarks: List<com.obnelor.reflog.bookmark.support.BookmarkModel>
    ): SearchState {
        val items = notes.map { ListTask(it, null) }
        return request.copy(
            initialized = true,
            tasks = items.filter { it.type == NoteType.TASK },
            notes = items.filter { it.type != NoteType.TASK },
            boards = boards,
            tags = tags,
            repeatingTasks = repeating,
            repeatingTaskConfig = if (repeating.isEmpty()) emptyMap() else boardRepository.loadListNames(),
            reminders = reminders,
            reminderConfig = ReminderScheduledTimeUseCase.calculateScheduledTime(reminders),
            bookmarks = bookmarks
        )
    }

    /**
     * Reads the active board lists on the IO context for the bulk action choices.
     */
    suspend fun loadBulkActionOptions(): List<BoardList2> = withIo { boardRepository.getActiveBoardLists() }

    @Suppress("UNCHECKED_CAST")
    fun liveState(): LiveData<SearchState> = getLiveState()

    fun observe(owner: LifecycleOwner, observer: (SearchState?) -> Unit) = observeState(owner, observer)

    fun observeEvents(subscription: (TransientEvent) -> Unit): () -> Unit = subscribe(subscription)

    fun savedSectionStates(): Map<Int, Parcelable>? = sectionStates

    /**
     * Null entries are filtered out first, which is what makes the unchecked cast to non-null
     * values hold.
     */
    fun saveSectionStates(states: Map<Int, Parcelable?>) {
        @Suppress("UNCHECKED_CAST")
        sectionStates = states.filterValues { it != null } as Map<Int, Parcelable>
    }
}

/**
 * Returns a SearchViewModel whatever class is asked for; the cast holds only when SearchViewModel
 * is requested.
 */
class SearchViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = SearchViewModel() as T
}
