package com.obnelor.reflog.features.search

import com.obnelor.reflog.bookmark.support.BookmarkModel
import com.obnelor.reflog.core.db.entity.MiniTag
import com.obnelor.reflog.features.board.Board
import com.obnelor.reflog.features.board.BoardList2
import com.obnelor.reflog.features.note.dates.ListTask
import com.obnelor.reflog.features.reminders.Reminder2
import com.obnelor.reflog.features.task.repeating.RepeatingTask2
import org.threeten.bp.ZonedDateTime

/**
 * Results of a search by text (QUERY) or by tag (TAG), one list per tab.
 */
data class SearchState(
    val initialized: Boolean = false,
    val mode: SearchMode = SearchMode.QUERY,
    val query: String = "",
    val tagId: String? = null,
    val tasks: List<ListTask> = emptyList(),
    val notes: List<ListTask> = emptyList(),
    val boards: List<BoardList2> = emptyList(),
    val tags: List<MiniTag> = emptyList(),
    val repeatingTasks: List<RepeatingTask2> = emptyList(),
    val repeatingTaskConfig: Map<String, Board> = emptyMap(),
    val reminders: List<Reminder2> = emptyList(),
    val reminderConfig: Map<String, ZonedDateTime> = emptyMap(),
    val bookmarks: List<BookmarkModel> = emptyList()
) {
    /** Results show for a tag, or once there is a query. */
    val showResults: Boolean
        get() = mode == SearchMode.TAG || query.isNotBlank()
}
