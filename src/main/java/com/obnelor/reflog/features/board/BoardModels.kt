package com.obnelor.reflog.features.board

import android.content.Context
import android.graphics.Color
import app.ui.util.ColorUtils
import com.obnelor.reflog.features.note.Note2
import com.obnelor.reflog.features.note.NoteType
import com.xiayihui.tools.R
import org.threeten.bp.ZonedDateTime
import java.text.Collator
import java.util.Locale
import com.obnelor.reflog.core.db.entity.BoardList as BoardListEntity

/**
 * A list of the board (a project). color is the list colour as an ARGB int, null for none.
 * count is the number of items on the list.
 */
data class BoardList2(
        val id: String,
        val serverId: Int? = null,
        val boardId: String = "",
        val title: String,
        val color: Int? = null,
        val sortOrder: SortOrder = SortOrder.MANUAL,
        val order: Float = 16384.0F,
        val isArchived: Boolean = false,
        val count: Int = 0,
        val createdAt: ZonedDateTime = ZonedDateTime.now(),
        val updatedAt: ZonedDateTime = ZonedDateTime.now(),
        val syncedAt: Double? = null,
        val deleted: Boolean = false
)

typealias BoardList = BoardList2

/**
 * The name and colour of a list, as the note rows show them.
 */
data class Board(val id: String, val name: String, val color: String?)

/**
 * How the items of a list are sorted. id is the stored sort_order code; the task lists use the
 * same codes (NoteSortOrder.code), MANUAL takes the code they skip.
 */
enum class SortOrder(val id: Int, val titleRes: Int, val descRes: Int) {
    CREATED_DESC(0, R.string.list_sort_created, R.string.sort_new_old),
    CREATED_ASC(1, R.string.list_sort_created, R.string.sort_old_new),
    PRIORITY_DESC(2, R.string.list_sort_priority, R.string.sort_high_low),
    PRIORITY_ASC(3, R.string.list_sort_priority, R.string.sort_low_high),
    MANUAL(4, R.string.list_sort_manual, 0),
    ALPHABET_ASC(5, R.string.list_sort_order_alphabet, R.string.sort_alphabetical_asc),
    ALPHABET_DESC(6, R.string.list_sort_order_alphabet, R.string.sort_alphabetical_desc),
    DUE_DATE_ASC(7, R.string.generic_due_date, R.string.sort_old_new),
    DUE_DATE_DESC(8, R.string.generic_due_date, R.string.sort_new_old)
}

/**
 * Unknown codes fall back to MANUAL.
 */
fun sortOrderFromId(id: Int): SortOrder = SortOrder.values().firstOrNull { it.id == id } ?: SortOrder.MANUAL

fun toSortOrder(code: Int): SortOrder = sortOrderFromId(code)

fun sortOrderLabel(order: SortOrder, context: Context): String {
    return if (order.descRes == 0) {
        context.getString(order.titleRes)
    } else {
        "${context.getString(order.titleRes)} (${context.getString(order.descRes)})"
    }
}

/**
 * Sorts notes by the given order. MANUAL keeps the position on the list. Notes without a date
 * go last in both date orders.
 */
fun sortNotes(notes: List<Note2>, order: SortOrder, locale: Locale): List<Note2> {
    val collator = Collator.getInstance(locale)
    val byTitle = Comparator<Note2> { a, b -> collator.compare(a.getDisplayTitle(), b.getDisplayTitle()) }
    val comparator: Comparator<Note2> = when (order) {
        SortOrder.CREATED_DESC -> compareByDescending { it.created }
        SortOrder.CREATED_ASC -> compareBy { it.created }
        SortOrder.PRIORITY_DESC -> compareByDescending<Note2> { it.priority.value }.thenByDescending { it.created }
        SortOrder.PRIORITY_ASC -> compareBy<Note2> { it.priority.value }.thenByDescending { it.created }
        SortOrder.MANUAL -> compareBy { it.list?.position ?: Float.MAX_VALUE }
        SortOrder.ALPHABET_ASC -> byTitle
        SortOrder.ALPHABET_DESC -> byTitle.reversed()
        SortOrder.DUE_DATE_ASC -> compareBy<Note2> { it.timestamp == null }.thenBy { it.timestamp?.dateTime }
        SortOrder.DUE_DATE_DESC -> compareBy<Note2> { it.timestamp == null }.thenByDescending { it.timestamp?.dateTime }
    }
    return notes.sortedWith(comparator)
}

@JvmName("sortNoteList")
fun List<Note2>.sortNotes(order: SortOrder, locale: Locale): List<Note2> = sortNotes(this, order, locale)

/**
 * Progress of a list: tasks done out of all tasks, overdue tasks, notes and repeating tasks.
 */
data class BoardListProgress(
        val totalCount: Int,
        val completedCount: Int,
        val overdueCount: Int,
        val noteCount: Int,
        val rtaskCount: Int
) {
    val progressPercent: Int
        get() = if (totalCount > 0) completedCount * 100 / totalCount else 0

    val shouldShow: Boolean
        get() = totalCount > 0 || noteCount > 0 || rtaskCount > 0

    companion object {
        fun create(taskTotal: Int, taskDone: Int, taskOverdue: Int, otherTotal: Int, rtaskTotal: Int): BoardListProgress {
            return BoardListProgress(taskTotal, taskDone, taskOverdue, otherTotal, rtaskTotal)
        }

        fun empty(): BoardListProgress = BoardListProgress(0, 0, 0, 0, 0)

        /**
         * Progress counted from loaded notes of one list.
         */
        fun of(notes: List<Note2>, today: org.threeten.bp.LocalDate, rtaskTotal: Int): BoardListProgress {
            val tasks = notes.filter { it.type == NoteType.TASK }
            val done = tasks.count { it.taskStatus == com.obnelor.reflog.features.note.NoteStatus.DONE }
            val overdue = tasks.count {
                it.taskStatus != com.obnelor.reflog.features.note.NoteStatus.DONE && it.timestamp != null && it.timestamp.date < today
            }
            return BoardListProgress(tasks.size, done, overdue, notes.size - tasks.size, rtaskTotal)
        }
    }
}

/**
 * New order values of lists after a drag.
 */
object BoardListOrderUpdate {
    data class Item(val listId: String, val order: Float)
}

private fun parseColor(value: String?): Int? {
    return value?.takeIf { it.isNotBlank() }?.let { Color.parseColor(it) }
}

private fun colorString(value: Int?): String? {
    return value?.let { String.format("#%08X", it) }
}

fun BoardListEntity.toModel(): BoardList2 {
    return BoardList2(
            id = id,
            serverId = serverId,
            boardId = boardId,
            title = title,
            color = parseColor(color),
            sortOrder = sortOrderFromId(sortOrder),
            order = boardOrder,
            isArchived = isArchived == 1,
            createdAt = com.obnelor.reflog.datetime.zonedDateTimeOf(createdAt),
            updatedAt = com.obnelor.reflog.datetime.zonedDateTimeOf(updatedAt),
            syncedAt = syncedAt,
            deleted = isDeleted == 1
    )
}

fun BoardListEntity.toBoardList2(): BoardList2 = toModel()

fun List<BoardListEntity>.toModels(): List<BoardList2> = map { it.toModel() }

fun BoardList2.toEntity(): BoardListEntity {
    return BoardListEntity(
            id = id,
            serverId = serverId,
            boardId = boardId,
            title = title,
            color = colorString(color),
            sortOrder = sortOrder.id,
            boardOrder = order,
            createdAt = createdAt.toEpochSecond(),
            updatedAt = updatedAt.toEpochSecond(),
            isDeleted = if (deleted) 1 else 0,
            isArchived = if (isArchived) 1 else 0,
            syncedAt = syncedAt
    )
}

/**
 * The chip colour of a list on a note row: the list colour, or the secondary text colour.
 */
fun boardBadgeColor(list: Board?, context: Context): Int {
    return parseColor(list?.color) ?: ColorUtils.getThemeColor(context, R.attr.secondaryTextColor)
}

fun boardBadge(board: Board, context: Context): Int = boardBadgeColor(board, context)

/**
 * The label of a list in pickers.
 */
fun boardListLabel(list: BoardList2): String = list.title
