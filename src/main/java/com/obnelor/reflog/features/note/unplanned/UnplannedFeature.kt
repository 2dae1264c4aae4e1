/*
 * Supplies the unplanned-tasks list. An in-memory showCompleted flag, set through setParams, picks
 * the query, the status filter, the filter actions and the empty page. The sort mode and a
 * completed setting are kept as ints in shared preferences. Notes go from loadNotes into
 * filterAndSort, which filters them again, sorts them and groups them into labeled rows using the
 * boards map.
 */
package com.obnelor.reflog.features.note.unplanned

import app.ui.util.literalText
import app.ui.util.resourceText
import com.obnelor.reflog.core.db.repository.NoteRepository
import com.obnelor.reflog.core.db.repository.query.UnplannedTasks
import com.obnelor.reflog.settings.SharedPreferencesSettings
import com.obnelor.reflog.features.board.Board
import com.obnelor.reflog.features.note.Note2
import com.obnelor.reflog.features.note.NoteStatus
import com.obnelor.reflog.features.note.NoteType
import com.obnelor.reflog.features.note.dates.Labeled
import com.obnelor.reflog.features.note.dates.NoteStateChecker
import com.obnelor.reflog.widgets.EmptyPageInfo
import com.obnelor.reflog.widgets.selection.SelectionAction
import com.obnelor.reflog.widgets.selection.SelectionActionSets
import com.xiayihui.tools.R
import java.util.Locale

class UnplannedFeature: TaskListProvider {

    private val sortKey = "unplanned_tasks_sort_option"
    private val showCompletedKey = "unplanned_tasks_showing_completed_tasks"

    /**
     * Held only in memory and changed only by setParams, not by setIntParam. It starts false for
     * each new instance and can differ from the int stored under showCompletedKey.
     */
    private var showCompleted = false

    override fun getSourceType(): UnplannedListType =
        if (showCompleted) UnplannedListType.COMPLETED_TASKS else UnplannedListType.TASKS

    override fun getFilters(): List<SelectionAction> =
        SelectionActionSets.INSTANCE.getActionsFor(showCompleted)

    /**
     * Only a Boolean under SHOW_COMPLETED changes the flag. A missing key, or a value of another
     * type such as the Int 1, leaves the flag as it was.
     */
    override fun setParams(params: Map<String, Any?>) {
        val completed = params[SHOW_COMPLETED]
        if (completed is Boolean) {
            showCompleted = completed
        }
    }

    /**
     * Reads stored values and gives 0 when nothing was saved. Any key other than the two constants
     * gives null.
     */
    override fun getIntParam(key: String): Int? {
        val s = SharedPreferencesSettings.get()

        return when(key) {
            SORT_MODE -> s.getInt(sortKey, 0)
            SHOW_COMPLETED -> s.getInt(showCompletedKey, 0)
            else -> null
        }
    }

    override fun getParam(key: String): Any? {
        return when(key) {
            SHOW_COMPLETED -> showCompleted
            else -> null
        }
    }

    /**
     * Keys other than the two constants are ignored without any effect.
     */
    override fun setIntParam(key: String, value: Int) {
        val s = SharedPreferencesSettings.get()

        when(key) {
            SORT_MODE -> s.putInt(sortKey, value)
            SHOW_COMPLETED -> s.putInt(showCompletedKey, value)
        }
    }

    /**
     * Both branches use the same icon. Only the pending view takes its title and content from
     * string resources.
     */
    override fun getEmptyState(): EmptyPageInfo {
        return if (showCompleted) {
            EmptyPageInfo(
                    title = literalText(""),
                    content = literalText(""),
                    icon = R.drawable.ic_undraw_organizing_projects_0p9a)

        } else {
            EmptyPageInfo(
                    title = resourceText(R.string.unplanned_tasks_empty_page_title),
                    content = resourceText(R.string.unplanned_tasks_empty_page_content),
                    icon = R.drawable.ic_undraw_organizing_projects_0p9a)
        }
    }

    /**
     * params is not read here; only showCompleted chooses the query.
     */
    override suspend fun loadNotes(repository: NoteRepository, params: Map<String, Any?>): List<Note2> {
        return repository.loadNotes(UnplannedTasks(showCompleted))
    }

    /**
     * The loaded notes are filtered again in memory. For example, a DONE task is dropped while
     * showCompleted is false. The remaining notes are sorted by sortOrder with the given locale,
     * then grouped with boards into Labeled entries. params is not used.
     */
    override suspend fun filterAndSort(list: List<Note2>, boards: Map<String, Board>, sortOrder: NoteSortOrder, locale: Locale, params: Map<String, Any?>): List<Labeled> {
        val status = if (showCompleted) NoteStatus.DONE else NoteStatus.PENDING

        // Unplanned tasks belong to no list and have no timestamp.
        val filtered = list
                .filter { it.type == NoteType.TASK
                        && it.taskStatus == status
                        && it.list == null
                        && it.timestamp == null }

        val sorted = filtered.sortWithOrder(sortOrder, locale)
        return NoteStateChecker.group(sorted, boards)
    }

    companion object {
        /**
         * These keys are shared by getIntParam, getParam, setParams and setIntParam. The
         * preference names actually stored are sortKey and showCompletedKey.
         */
        private const val SHOW_COMPLETED = "show_completed"
        private const val SORT_MODE = "sort_mode"
    }
}
