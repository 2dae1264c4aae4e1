/*
 * Keeps the export screen's state (day bounds, tag filter, date format, counts) and turns it into
 * a CSV file. Each change to the bounds or tags posts the new state at once, then recounts in a
 * coroutine. To recount, it loads the whole timeline and filters it in memory. The export loads
 * only the chosen range, filters it the same way, writes the file on the IO dispatcher and emits a
 * share or error event. Tag choices arrive from another screen through the shared result bus.
 */
package com.obnelor.reflog.features.settings.data

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.obnelor.reflog.ReflogApp
import com.obnelor.reflog.base.ResultBus
import com.obnelor.reflog.base.StateViewModel
import com.obnelor.reflog.base.actions.Action
import com.obnelor.reflog.core.db.entity.MiniTag
import com.obnelor.reflog.core.db.repository.DbNoteRepository
import com.obnelor.reflog.core.db.repository.NoteQuery
import com.obnelor.reflog.core.db.repository.NoteRepository
import com.obnelor.reflog.datetime.withIo
import com.obnelor.reflog.features.note.Note2
import com.obnelor.reflog.features.note.NoteStatus
import com.obnelor.reflog.features.note.NoteType
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter
import java.io.File

/**
 * after and before bound the days exported (both included); tags, when any, keep only the items
 * carrying one of them. count is the number of items the CSV would hold, -1 until counted;
 * totalCount the number of dated items.
 */
data class ExportDataState(
    val isLoaded: Boolean = false,
    val count: Int = -1,
    val totalCount: Int = 0,
    val after: LocalDate? = null,
    val before: LocalDate? = null,
    val tags: List<MiniTag> = emptyList(),
    val dateFormats: List<DateTimeFormatter> = DateFormatPatterns.getFormats().map { DateTimeFormatter.ofPattern(it) },
    val selectedDateFormat: Int = 0
)

/**
 * Builds a CSV of the dated tasks and notes in a range, with their tags, in the chosen date
 * format, and writes it to the cache directory for sharing.
 */
class ExportDataViewModel(
    private val repository: NoteRepository = DbNoteRepository.create(),
    private val cacheDir: () -> File = { ReflogApp.getInstance().cacheDir }
) : StateViewModel<ExportDataState>(ExportDataState()) {

    init {
        // The tag picker posts its selection as a set under this key. Any other result is ignored,
        // and members of the set that are not tags are dropped.
        addSubscription(ResultBus.shared.subscribe("tags_selected") { result ->
            if (result is Set<*>) {
                dispatch(ExportDataAction.UpdateTags(result.filterIsInstance<MiniTag>().toSet()))
            }
        })
    }

    // Every bound or tag change goes through recount so count matches the filters. A date format
    // change only affects how dates print, so it skips counting.
    override fun handleAction(action: Action) {
        val state = getState()
        when (action) {
            is ExportDataAction.LoadAction -> recount(state.copy(isLoaded = true))
            is ExportDataAction.SelectDate -> recount(if (action.beforeMode) state.copy(before = action.date) else state.copy(after = action.date))
            is ExportDataAction.RemoveDate -> recount(if (action.beforeMode) state.copy(before = null) else state.copy(after = null))
            is ExportDataAction.RemoveTag -> recount(state.copy(tags = state.tags.filter { it.id != action.tag.id }))
            is ExportDataAction.UpdateTags -> recount(state.copy(tags = action.tags.toList()))
            is ExportDataAction.SelectDateFormat -> if (action.index in state.dateFormats.indices && action.index != state.selectedDateFormat) {
                // Reached only for a valid index that differs from the current one, so repeating a
                // choice posts nothing.
                postState(state.copy(selectedDateFormat = action.index))
            }
            is ExportDataAction.ExportCsvAction -> launch {
                try {
                    // Reads the state when the coroutine runs rather than using the copy taken
                    // when the action arrived.
                    val items = select(getState())
                    val name = withIo { writeCsv(items, getState()) }
                    postEvent(ExportEvent.ShareFile(name))
                } catch (e: Exception) {
                    // Any exception from loading or writing becomes one error event, and no share
                    // event is sent.
                    postEvent(ExportEvent.CsvErrorEvent)
                }
            }
        }
    }

    private fun recount(state: ExportDataState) {
        postState(state)
        launch {
            // Both bounds sit at the Long extremes, so totalCount counts every item loaded, not
            // only those in range.
            val all = repository.loadNotes(NoteQuery.Timeline.Range(Long.MIN_VALUE, Long.MAX_VALUE, false, false))
            val selected = filter(all, state)
            // Copies onto the latest state rather than the one passed in, so only the two counts
            // are replaced.
            postState(getState().copy(count = selected.size, totalCount = all.size))
        }
    }

    private suspend fun select(state: ExportDataState): List<Note2> {
        val zone = ZoneId.systemDefault()
        // Day bounds become epoch seconds in the device zone. after maps to the start of its day.
        // before maps to the start of the following day, so a before of day D ends at midnight
        // opening D+1 and all of D is kept.
        val start = state.after?.atStartOfDay(zone)?.toEpochSecond() ?: Long.MIN_VALUE
        val end = state.before?.plusDays(1)?.atStartOfDay(zone)?.toEpochSecond() ?: Long.MAX_VALUE
        // The query is filtered again here, which drops undated items and applies the tags.
        return filter(repository.loadNotes(NoteQuery.Timeline.Range(start, end, false, false)), state)
    }

    // Keeps dated items on or after after and on or before before, with either bound optional.
    // When tags are chosen, an item must also carry at least one of them by id. Results are sorted
    // by epoch seconds, and items whose date-time is null come first.
    private fun filter(notes: List<Note2>, state: ExportDataState): List<Note2> {
        val after = state.after
        val before = state.before
        val tagIds = state.tags.map { it.id }.toSet()
        return notes.filter { note ->
            val date = note.timestamp?.date ?: return@filter false
            (after == null || !date.isBefore(after)) &&
                (before == null || !date.isAfter(before)) &&
                (tagIds.isEmpty() || note.tags.any { it.id in tagIds })
        }.sortedBy { it.timestamp?.dateTime?.toEpochSecond() }
    }

    /**
     * One header row, then one row per item: date, title, description, type, status, tags.
     */
    private fun writeCsv(notes: List<Note2>, state: ExportDataState): String {
        val format = state.dateFormats[state.selectedDateFormat]
        // The name is fixed, so each export overwrites the previous file in the cache directory.
        val name = "reflog_export.csv"
        val text = StringBuilder()
        text.append("date,title,description,type,status,tags\n")
        notes.forEach { note ->
            val row = listOf(
                note.timestamp?.dateTime?.format(format) ?: "",
                note.title,
                note.description,
                if (note.type == NoteType.TASK) "task" else "note",
                if (note.taskStatus == NoteStatus.DONE) "done" else "pending",
                note.tags.map { it.name }.sorted().joinToString(";")
            )
            // Each field goes through csv, so a comma, quote or newline in a title, description or
            // tag name keeps the column count intact.
            text.append(row.joinToString(",") { csv(it) }).append('\n')
        }
        File(cacheDir(), name).writeText(text.toString())
        return name
    }

    // Wraps a field in quotes only when it holds a comma, quote or newline, and doubles any quotes
    // inside it. For example, a"b becomes "a""b".
    private fun csv(value: String): String {
        return if (value.any { it == ',' || it == '"' || it == '\n' }) "\"" + value.replace("\"", "\"\"") + "\"" else value
    }
}

/**
 * Builds the view model with its default repository and cache directory, whatever class is asked
 * for.
 */
class ExportDataViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = ExportDataViewModel() as T
}
