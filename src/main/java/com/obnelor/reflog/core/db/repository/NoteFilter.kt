package com.obnelor.reflog.core.db.repository

/**
 * Which notes a list shows. NoteQueryBuilder turns a filter into SQL over the notes table; the
 * subclasses live in NoteQuery and EventQuery under the names their screens use.
 */
sealed class NoteFilter {

    /**
     * Notes carrying the tag with this id. DbNoteRepository also adds the notes whose checklist
     * or tag name matches the same text.
     */
    data class ByTag(val tagId: String) : NoteFilter()
}

object NoteQuery {

    /**
     * Notes (not tasks) without a date.
     */
    object Unplanned : NoteFilter()

    /**
     * Tasks without a date: the done ones when completed is true, the pending ones otherwise.
     */
    data class UnplannedTasks(val completed: Boolean) : NoteFilter()

    /**
     * Notes on a board list: its done tasks when completed is true, everything else otherwise.
     */
    data class ListNotes(val listId: String, val completed: Boolean) : NoteFilter()

    object Timeline {

        /**
         * Notes dated from start (included) to end (excluded), epoch seconds. excludeNotes leaves
         * out plain notes, excludeTasks the done tasks.
         */
        data class Range(
            val start: Long,
            val end: Long,
            val excludeNotes: Boolean,
            val excludeTasks: Boolean
        ) : NoteFilter()
    }
}

object EventQuery {

    /**
     * Timeline requests; dates are epoch milliseconds of a day's start. excludeDrafts leaves out
     * the notes placed on a board list.
     */
    sealed class Params : NoteFilter() {
        abstract val excludeNotes: Boolean
        abstract val excludeDrafts: Boolean

        /**
         * From startDate (included) to endDate (excluded).
         */
        data class DateRange(
            val startDate: Long,
            val endDate: Long,
            override val excludeNotes: Boolean,
            override val excludeDrafts: Boolean
        ) : Params()

        /**
         * The one day that lies direction days from date.
         */
        data class Date(
            val date: Long,
            val direction: Int,
            override val excludeNotes: Boolean,
            override val excludeDrafts: Boolean
        ) : Params()

        /**
         * Everything from date on when direction is 0 or more, everything before date otherwise.
         */
        data class DateOffset(
            val date: Long,
            val direction: Int,
            override val excludeNotes: Boolean,
            override val excludeDrafts: Boolean
        ) : Params()
    }
}
