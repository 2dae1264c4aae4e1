/*
 * Turns each NoteFilter case into one SQL string over notes plus a positional argument array.
 * build() starts from the deleted check, and the matched case adds an optional join, more WHERE
 * clauses and the values for their ? markers. The result is then wrapped in a COUNT(*) select or a
 * row select. Arguments are appended in the same order as their placeholders, and that order must
 * be kept.
 */
package com.obnelor.reflog.core.db.repository

/**
 * Builds the SQL of a NoteFilter over the notes table, with its values as bind arguments. With
 * countOnly the query selects COUNT(*) instead of the rows. Deleted notes are never included.
 */
class NoteQueryBuilder(private val countOnly: Boolean) {

    fun build(filter: NoteFilter): Pair<String, Array<Any?>> {
        // All clauses are joined with AND at the end, so each one added only narrows the result.
        val where = mutableListOf("notes.is_deleted = 0")
        val args = mutableListOf<Any?>()
        // There is at most one join; only ByTag and ListNotes set it.
        var join = ""

        when (filter) {
            is NoteFilter.ByTag -> {
                join = " INNER JOIN note_tags ON note_tags.note_id = notes.id"
                where.add("note_tags.tag_id = ?")
                args.add(filter.tagId)
            }
            is NoteQuery.Unplanned -> {
                where.add("notes.timestamp IS NULL")
                where.add("notes.note_type = 0")
            }
            is NoteQuery.UnplannedTasks -> {
                where.add("notes.timestamp IS NULL")
                where.add("notes.note_type = 1")
                where.add("notes.task_status = ?")
                // task_status is bound as 1 for done tasks and 0 for pending ones.
                args.add(if (filter.completed) 1 else 0)
            }
            is NoteQuery.ListNotes -> {
                join = " INNER JOIN board_items ON board_items.note_id = notes.id"
                where.add("board_items.list_id = ?")
                args.add(filter.listId)
                where.add(if (filter.completed) DONE_TASK else "NOT ($DONE_TASK)")
            }
            is NoteQuery.Timeline.Range -> {
                where.add("notes.timestamp >= ?")
                where.add("notes.timestamp < ?")
                // Here timestamp is compared unscaled, while the EventQuery cases multiply it by
                // 1000 to match their millisecond arguments.
                args.add(filter.start)
                args.add(filter.end)
                if (filter.excludeNotes) where.add("notes.note_type != 0")
                if (filter.excludeTasks) where.add("NOT ($DONE_TASK)")
            }
            is EventQuery.Params -> {
                when (filter) {
                    is EventQuery.Params.DateRange -> {
                        where.add("notes.timestamp * 1000 >= ?")
                        where.add("notes.timestamp * 1000 < ?")
                        args.add(filter.startDate)
                        args.add(filter.endDate)
                    }
                    is EventQuery.Params.Date -> {
                        // Example: date 0 with direction -1 gives day -86400000, so the window is
                        // [-86400000, 0).
                        val day = filter.date + filter.direction * DAY_MILLIS
                        where.add("notes.timestamp * 1000 >= ?")
                        where.add("notes.timestamp * 1000 < ?")
                        args.add(day)
                        args.add(day + DAY_MILLIS)
                    }
                    is EventQuery.Params.DateOffset -> {
                        where.add(if (filter.direction >= 0) "notes.timestamp * 1000 >= ?" else "notes.timestamp * 1000 < ?")
                        // This case has one bound only: direction 0 or more keeps timestamp*1000
                        // >= date, and a negative direction keeps < date.
                        args.add(filter.date)
                    }
                }
                if (filter.excludeNotes) where.add("notes.note_type != 0")
                // The subquery drops any note that appears in board_items, on whatever list.
                if (filter.excludeDrafts) where.add("notes.id NOT IN (SELECT note_id FROM board_items)")
            }
        }

        val select = if (countOnly) "SELECT COUNT(*) FROM notes" else "SELECT notes.* FROM notes"
        // The count needs no ordering; rows come back by timestamp, with created_at breaking ties.
        val order = if (countOnly) "" else " ORDER BY notes.timestamp, notes.created_at"
        // Example: ByTag("t") gives "SELECT notes.* FROM notes INNER JOIN note_tags ON
        // note_tags.note_id = notes.id WHERE notes.is_deleted = 0 AND note_tags.tag_id = ? ORDER
        // BY notes.timestamp, notes.created_at" with args [t].
        return Pair(select + join + " WHERE " + where.joinToString(" AND ") + order, args.toTypedArray())
    }

    companion object FACTORY {
        private const val DONE_TASK = "notes.note_type = 1 AND notes.task_status = 1"
        /**
         * One day in milliseconds: 24 * 60 * 60 * 1000.
         */
        private const val DAY_MILLIS = 86_400_000L

        fun create(countOnly: Boolean): NoteQueryBuilder = NoteQueryBuilder(countOnly)
    }
}
