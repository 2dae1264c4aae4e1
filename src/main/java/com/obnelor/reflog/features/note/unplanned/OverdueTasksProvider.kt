/*
 * Supplies pending tasks for the overdue list. loadNotes fetches tasks, excluding plain notes,
 * over the range TimelineUtils gives for today's date. filterAndSort keeps pending tasks, groups
 * them with NoteGrouper under DueRange.OVERDUE, and flattens the groups into one list. Each
 * group's rows are preceded by a title entry. The provider takes no params.
 */
package com.obnelor.reflog.features.note.unplanned

import android.content.Context
import app.ui.util.literalText
import app.ui.util.resourceText
import com.obnelor.reflog.core.db.repository.NoteQuery
import com.obnelor.reflog.core.db.repository.NoteRepository
import com.obnelor.reflog.features.board.Board
import com.obnelor.reflog.features.note.Note2
import com.obnelor.reflog.features.note.NoteStatus
import com.obnelor.reflog.features.note.NoteType
import com.obnelor.reflog.features.note.dates.DueRange
import com.obnelor.reflog.features.note.dates.Labeled
import com.obnelor.reflog.features.note.dates.NoteGrouper
import com.obnelor.reflog.features.note.dates.NoteStateChecker
import com.obnelor.reflog.features.note.dates.NotesGroupTitle
import com.obnelor.reflog.features.timeline.TimelineUtils
import com.obnelor.reflog.widgets.EmptyPageInfo
import com.obnelor.reflog.widgets.selection.SelectionAction
import com.obnelor.reflog.widgets.selection.SelectionActionSets
import com.xiayihui.tools.R
import org.threeten.bp.LocalDate
import java.util.Locale

class OverdueTasksProvider(context: Context): TaskListProvider {

    /**
     * One NoteGrouper is built from the context and reused for every filterAndSort call.
     */
    private val cardsProvider = NoteGrouper(context)

    override fun getFilters(): List<SelectionAction> {
        return SelectionActionSets.INSTANCE.getTaskActions()
    }

    override fun getEmptyState(): EmptyPageInfo {
        return EmptyPageInfo(
            title = resourceText(R.string.unfinished_tasks_empty_state_message),
            message = literalText(""),
            icon = R.drawable.ic_undraw_super_woman_dv0y
        )
    }

    override fun getSourceType(): UnplannedListType {
        return UnplannedListType.OVERDUE_TASKS
    }

    override fun setParams(params: Map<String, Any?>) {

    }

    override suspend fun filterAndSort(
        notes: List<Note2>,
        boards: Map<String, Board>,
        sortMode: NoteSortOrder,
        locale: Locale,
        params: Map<String, Any?>
    ): List<Labeled> {

        val items = notes.filter {
            it.type == NoteType.TASK && it.taskStatus == NoteStatus.PENDING
        }

        // Each group contributes its title followed by its checked items. For example, groups of 2
        // and 1 tasks give 5 entries: title, 2 tasks, title, 1 task. The group title string serves
        // both as the title's first argument and as its literal display text.
        return cardsProvider.groupNotes(items, DueRange.OVERDUE).flatMap {
            listOf<Labeled>(NotesGroupTitle(it.groupTitle, literalText(it.groupTitle))) +
                    NoteStateChecker.checkAndGroup(it.items, boards)
        }
    }

    override suspend fun loadNotes(noteRepository: NoteRepository, params: Map<String, Any?>): List<Note2> {
        // LocalDate.now() reads the date in the system default time zone.
        val now = LocalDate.now()
        // dayRange is in epoch millis; note timestamps are stored in epoch seconds.
        val (start, end) = TimelineUtils.dayRange(now)
        // Integer division truncates, so an end of 86_399_999 ms becomes 86_399 s.
        return noteRepository.loadNotes(NoteQuery.Timeline.Range(start / 1000, end / 1000, excludeNotes = true, excludeTasks = false))
    }
}
