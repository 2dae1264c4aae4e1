/*
 * Models the rows of the timeline list as the sealed TimelineItem hierarchy. Small interfaces let
 * views handle rows by what they offer: text, a checkbox, a checklist, tags or a note id. Each row
 * gives a Long id, and rows keyed by strings use the string's hash. Reminder and repeating task
 * rows hash their id together with the date, so each day's occurrence gets its own id. Rows with a
 * metadata strip answer buildLabel for each MetadataType, mostly through the shared metadataLabel.
 * TimelineEntryType converts to its int code and back through toType and fromType.
 */
package com.obnelor.reflog.features.timeline

import android.content.Context
import app.ui.util.UiText
import com.obnelor.reflog.core.db.entity.MiniTag
import com.obnelor.reflog.features.board.Board
import com.obnelor.reflog.widgets.recycler.Labeled
import org.threeten.bp.LocalDate
import org.threeten.bp.ZonedDateTime

/**
 * Rows with a title, a description and a connector line to the next row.
 */
interface TextItem {
    val title: String
    val description: String
    fun isLast(): Boolean
}

/**
 * Rows with a checkbox.
 */
interface CheckableItem {
    fun isChecked(): Boolean
}

/**
 * Rows that can be followed by their checklist rows.
 */
interface ChecklistHolder {
    val checklistId: String?
    var hasChecklist: Boolean
}

interface TaggedTimelineItem {
    val tags: Set<MiniTag>
}

/**
 * Rows made from a note; the id is null for rows without one.
 */
interface TimelineNoteItem {
    fun getNoteId(): String?
}

/**
 * The labels a row can show in its metadata strip.
 */
enum class MetadataType {
    TIME,
    PRIORITY,
    REMINDER,
    REPEATING_TASK,
    BOARD,
    PROGRESS
}

/**
 * The kind of item a checklist belongs to. The code travels in widget intents, so 0 stays unused.
 */
enum class TimelineEntryType(val code: Int) {
    NOTE(1),
    BOOKMARK(2),
    REPEATING_TASK(3)
}

/**
 * Returns the code stored with the type; for example, REPEATING_TASK gives 3.
 */
fun TimelineEntryType.toType(): Int = code

/**
 * Searches the values in order, so any code that matches no type, including 0, gives null.
 */
fun fromType(code: Int): TimelineEntryType? = TimelineEntryType.values().firstOrNull { it.code == code }

/**
 * One row of the timeline list (and of the agenda widget).
 */
sealed class TimelineItem {

    /**
     * Stable id of the row; string keys are hashed.
     */
    abstract fun id(): Long

    /**
     * The date header of a day.
     */
    data class DayHeaderItem(val date: LocalDate, val dateText: String, val dayText: String) : TimelineItem() {
        /**
         * Uses the epoch day as the id, so day headers for different dates never share an id. For
         * example, the day after the epoch gives 1.
         */
        override fun id(): Long = date.toEpochDay()
    }

    /**
     * A task (note of type task) with its checkbox.
     */
    data class TaskItem(
        @get:JvmName("noteIdValue") val noteId: String,
        override val checklistId: String?,
        override val title: String,
        override val description: String,
        val timeLabel: String?,
        val checklistText: String,
        val priority: Pair<String?, Boolean>,
        val checklist: Pair<String?, Boolean>,
        override val tags: Set<MiniTag>,
        val timestamp: ZonedDateTime?,
        val boardId: String?,
        val board: Board?,
        val generatedBy: String?,
        val hasReminders: Boolean,
        @get:JvmName("isLastValue") val isLast: Boolean,
        val checked: Boolean
    ) : TimelineItem(), TextItem, CheckableItem, ChecklistHolder, TaggedTimelineItem, TimelineNoteItem, Labeled, TimelineItemProvider {
        /**
         * hasChecklist is declared in the class body rather than the constructor. It therefore
         * starts false in every instance, can be set after the row is built, and takes no part in
         * equals, hashCode or copy.
         */
        override var hasChecklist: Boolean = false

        /**
         * The String hashCode is widened to Long, so the id stays within Int range. Equal note ids
         * always give equal row ids.
         */
        override fun id(): Long = noteId.hashCode().toLong()
        override fun isLast(): Boolean = isLast
        override fun isChecked(): Boolean = checked
        /**
         * getNoteId, getLabel and getKey all return the note id.
         */
        override fun getNoteId(): String = noteId
        override fun getLabel(): String = noteId
        fun getKey(): String = noteId

        /**
         * The repeating badge shows whenever generatedBy is set, and the board label is the
         * board's name when a board is present.
         */
        override fun buildLabel(item: MetadataType): Pair<String?, Boolean>? {
            return metadataLabel(item, timeLabel, priority, checklist, board?.name, hasReminders, generatedBy != null)
        }
    }

    /**
     * A note that is not a task.
     */
    data class NoteItem(
        @get:JvmName("noteIdValue") val noteId: String,
        override val checklistId: String?,
        override val title: String,
        override val description: String,
        val timeLabel: String?,
        val checklistText: String,
        val priority: Pair<String?, Boolean>,
        val checklist: Pair<String?, Boolean>,
        override val tags: Set<MiniTag>,
        val boardId: String?,
        val board: Board?,
        val timestamp: ZonedDateTime?,
        val generatedBy: String?,
        @get:JvmName("isLastValue") val isLast: Boolean,
        val isDone: Boolean = false
    ) : TimelineItem(), TextItem, ChecklistHolder, TaggedTimelineItem, TimelineNoteItem, Labeled, TimelineItemProvider {
        override var hasChecklist: Boolean = false

        override fun id(): Long = noteId.hashCode().toLong()
        override fun isLast(): Boolean = isLast
        override fun getNoteId(): String = noteId
        override fun getLabel(): String = noteId

        override fun buildLabel(item: MetadataType): Pair<String?, Boolean>? {
            // Unlike TaskItem, a note row never shows the reminder badge, because hasReminders is
            // passed as false.
            return metadataLabel(item, timeLabel, priority, checklist, board?.name, false, generatedBy != null)
        }
    }

    /**
     * A widget preview row, laid out like NoteItem.
     */
    data class Entry(
        val id: String,
        val checklistId: String?,
        override val title: String,
        override val description: String,
        val metadata: String?,
        val checklistText: String,
        val priority: Pair<String?, Boolean>,
        val checklist: Pair<String?, Boolean>,
        override val tags: Set<MiniTag>,
        val boardId: String?,
        val board: Board?,
        val timestamp: ZonedDateTime?,
        val generatedBy: String?,
        @get:JvmName("isLastValue") val isLast: Boolean
    ) : TimelineItem(), TextItem, TaggedTimelineItem {
        override fun id(): Long = id.hashCode().toLong()
        override fun isLast(): Boolean = isLast
    }

    /**
     * A widget preview task row, laid out like TaskItem.
     */
    data class TaskEntry(
        val id: String,
        val checklistId: String?,
        override val title: String,
        override val description: String,
        val metadata: String?,
        val checklistText: String,
        val priority: Pair<String?, Boolean>,
        val checklist: Pair<String?, Boolean>,
        override val tags: Set<MiniTag>,
        val timestamp: ZonedDateTime?,
        val boardId: String?,
        val board: Board?,
        val generatedBy: String?,
        val isCompleted: Boolean,
        val isImportant: Boolean,
        val isPlanned: Boolean
    ) : TimelineItem(), TextItem, TaggedTimelineItem {
        override fun id(): Long = id.hashCode().toLong()
        /**
         * A task entry never reports itself as the last row, whatever its position.
         */
        override fun isLast(): Boolean = false
    }

    data class ReminderItem(
        val reminderId: String,
        override val title: String,
        override val description: String,
        val timeLabel: String?,
        val checklistText: String,
        override val tags: Set<MiniTag>,
        val date: LocalDate,
        @get:JvmName("isLastValue") val isLast: Boolean
    ) : TimelineItem(), TextItem, TaggedTimelineItem, TimelineItemProvider {
        /**
         * The key joins the reminder id, a dash and the date's ISO text, so the same reminder on
         * two days gets two ids.
         */
        override fun id(): Long = "$reminderId-$date".hashCode().toLong()
        override fun isLast(): Boolean = isLast

        override fun buildLabel(item: MetadataType): Pair<String?, Boolean>? {
            // Only the time label is offered, and every other type gets no label.
            return when (item) {
                MetadataType.TIME -> timeLabel to false
                else -> null
            }
        }
    }

    data class RepeatingTaskItem(
        val taskId: String,
        override val title: String,
        override val description: String,
        val checklistText: String,
        override val tags: Set<MiniTag>,
        val timeLabel: String?,
        val priority: Pair<String?, Boolean>,
        val checklist: String?,
        val date: LocalDate,
        val hasReminders: Boolean,
        @get:JvmName("isLastValue") val isLast: Boolean
    ) : TimelineItem(), TextItem, TaggedTimelineItem, TimelineItemProvider {
        override fun id(): Long = "$taskId-$date".hashCode().toLong()
        override fun isLast(): Boolean = isLast

        override fun buildLabel(item: MetadataType): Pair<String?, Boolean>? {
            // The checklist string is paired with false. No board is passed, and the repeating
            // badge is turned off.
            return metadataLabel(item, timeLabel, priority, checklist to false, null, hasReminders, false)
        }
    }

    data class EventItem(
        val id: Long,
        val eventId: Long,
        val source: String?,
        val calendarName: String?,
        val start: ZonedDateTime,
        val end: ZonedDateTime,
        val eventColor: Int?,
        val appColor: Int?,
        val allDay: Boolean,
        val fullDay: Boolean,
        override val title: String,
        override val description: String,
        val timeLabel: String?,
        val checklistText: String,
        @get:JvmName("isLastValue") val isLast: Boolean
    ) : TimelineItem(), TextItem, TimelineItemProvider {
        /**
         * An event row returns the id it was built with, unchanged.
         */
        override fun id(): Long = id
        override fun isLast(): Boolean = isLast

        override fun buildLabel(item: MetadataType): Pair<String?, Boolean>? {
            // The calendar name fills the board label, and every other type except time gets no
            // label.
            return when (item) {
                MetadataType.TIME -> timeLabel to false
                MetadataType.BOARD -> calendarName to false
                else -> null
            }
        }

        override fun getColor(context: Context, type: MetadataType): Int? {
            // For the board label the app color takes precedence over the event color. Every other
            // type gets no color.
            return if (type == MetadataType.BOARD) appColor ?: eventColor else null
        }
    }

    /**
     * One checklist row under its parent.
     */
    data class ItemGroup(
        val id: String,
        val title: String,
        val parentId: String,
        val parentType: TimelineEntryType,
        val checklistText: String?,
        val checked: Boolean,
        val addGroupItem: Boolean,
        @get:JvmName("isLastValue") val isLast: Boolean,
        val checklistId: String? = null
    ) : TimelineItem(), CheckableItem {
        override fun id(): Long = id.hashCode().toLong()
        override fun isChecked(): Boolean = checked
        fun getKey(): String = id
        /**
         * The connector line is drawn below every checklist row except the last one.
         */
        fun showLine(): Boolean = !isLast
        fun isLastItem(): Boolean = isLast
    }

    /**
     * Today's count cards.
     */
    data class HeaderItem(val preview: Boolean, val summary: TimelineSummary?) : TimelineItem() {
        /**
         * The single header row, the date row and the tip row use fixed negative ids. These keep
         * them apart from day headers, whose ids are zero or positive for dates from the epoch on.
         */
        override fun id(): Long = -100L
    }

    /**
     * The "add a task for today" row.
     */
    data class DateItem(val date: LocalDate, val isEmpty: Boolean) : TimelineItem() {
        /**
         * The id falls further below -200 as the date gets later. For example, epoch day 10 gives
         * -210.
         */
        override fun id(): Long = -200L - date.toEpochDay()
        fun hideLine(): Boolean = isEmpty
    }

    /**
     * The empty-day row: an info card during the first launches, else the empty page.
     */
    data class TipItem(val date: LocalDate, val info: Boolean) : TimelineItem() {
        override fun id(): Long = -300L
    }

    /**
     * A draft row; drafts open their note.
     */
    interface DraftItem {
        val noteId: String
        val title: String
    }

    /**
     * A section title such as "Completed".
     */
    data class ItemDivider(val id: Long, val title: UiText) : TimelineItem() {
        /**
         * A divider takes its id from the caller, and key returns the same value.
         */
        override fun id(): Long = id
        fun title(): UiText = title
        fun key(): Long = id
    }
}

/**
 * Maps one metadata type to a label text and a flag, where null means the row shows no label of
 * that type. The reminder and repeating badges carry empty text and appear only when their flag is
 * true.
 */
private fun metadataLabel(
    type: MetadataType,
    timeLabel: String?,
    priority: Pair<String?, Boolean>,
    checklist: Pair<String?, Boolean>,
    board: String?,
    hasReminders: Boolean,
    repeating: Boolean
): Pair<String?, Boolean>? {
    // The when covers every MetadataType without an else branch, so adding a type to the enum
    // requires a new branch here.
    return when (type) {
        MetadataType.TIME -> timeLabel to false
        // The priority and checklist pairs are returned exactly as the row built them.
        MetadataType.PRIORITY -> priority
        MetadataType.PROGRESS -> checklist
        MetadataType.BOARD -> board to false
        MetadataType.REMINDER -> if (hasReminders) "" to false else null
        MetadataType.REPEATING_TASK -> if (repeating) "" to false else null
    }
}
