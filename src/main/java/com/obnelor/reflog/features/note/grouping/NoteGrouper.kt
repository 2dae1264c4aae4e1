/*
 * Splits notes into past-age buckets measured in days from today and returns them as titled,
 * sorted groups. Notes without a timestamp date, or whose day difference is zero or less, go into
 * a single no-date group placed first. The rest are placed by thresholds into buckets, each bucket
 * list is sorted by due date descending, and buckets are ordered by ascending limit. Every group
 * is marked DueRange.OVERDUE.
 */
package com.obnelor.reflog.features.note.grouping

import android.content.Context
import com.obnelor.reflog.datetime.daysBetween
import com.obnelor.reflog.datetime.getLocale
import com.obnelor.reflog.features.board.SortOrder
import com.obnelor.reflog.features.board.sortNotes
import com.obnelor.reflog.features.note.Note
import com.obnelor.reflog.features.note.dates.DueRange
import com.obnelor.reflog.features.note.dates.NotesGroup
import com.xiayihui.tools.R
import org.threeten.bp.LocalDate

object NoteGrouper {
    fun groupNotes(context: Context, notes: List<Note>): List<NotesGroup<TimeBucket?>> {
        val groups = hashMapOf<TimeBucket, MutableList<Note>>()
        val withoutDate = mutableListOf<Note>()

        // Read once so every note is measured against the same day.
        val today = LocalDate.now()

        notes.forEach { note ->
            val date = note.timestamp?.date
            if (date == null) {
                withoutDate.add(note)
            } else {
                val diff = today.daysBetween(date).toInt()
                // Same-day and non-positive differences join the undated group instead of any
                // bucket.
                if (diff <= 0) {
                    withoutDate.add(note)
                } else {
                    // Ranges are half-open: diff 45 lands in MONTH_1, 364 in MONTH_12 and 365 or
                    // more in YEAR_1.
                    val bucket = when {
                        diff < 7 -> TimeBucket.LAST_7_DAYS
                        diff < 14 -> TimeBucket.WEEK_1
                        diff < 21 -> TimeBucket.WEEK_2
                        diff < 28 -> TimeBucket.WEEK_3
                        diff < 30 -> TimeBucket.WEEK_4
                        diff < 60 -> TimeBucket.MONTH_1
                        diff < 90 -> TimeBucket.MONTH_2
                        diff < 120 -> TimeBucket.MONTH_3
                        diff < 150 -> TimeBucket.MONTH_4
                        diff < 180 -> TimeBucket.MONTH_5
                        diff < 210 -> TimeBucket.MONTH_6
                        diff < 240 -> TimeBucket.MONTH_7
                        diff < 270 -> TimeBucket.MONTH_8
                        diff < 300 -> TimeBucket.MONTH_9
                        diff < 330 -> TimeBucket.MONTH_10
                        diff < 360 -> TimeBucket.MONTH_11
                        diff < 365 -> TimeBucket.MONTH_12
                        else -> TimeBucket.YEAR_1
                    }

                    addToGroup(groups, bucket, note)
                }
            }
        }

        val sortedList = mutableListOf<NotesGroup<TimeBucket?>>()
        val locale = context.getLocale()

        // Added only when non-empty, with a null bucket, so this group always sorts before dated
        // ones.
        if (withoutDate.isNotEmpty()) {
            val notesList = sortNotes(withoutDate, SortOrder.DUE_DATE_DESC, locale)
            sortedList.add(NotesGroup(DueRange.OVERDUE, null, context.getString(R.string.generic_no_date), notesList))
        }

        // HashMap keys have no order, so sorting by limit is what orders the groups.
        groups.keys.sortedWith(LimitComparator()).forEach {
            val notes = groups[it]
            if (notes != null) {
                val notesList = sortNotes(notes, SortOrder.DUE_DATE_DESC, locale)
                sortedList.add(NotesGroup(DueRange.OVERDUE, it, it.title(context), notesList))
            }
        }

        return sortedList
    }

    /**
     * Creates the bucket's list on first use, then appends, keeping the input order until sorting.
     */
    private fun <T> addToGroup(groups: HashMap<T, MutableList<Note>>, bucket: T, note: Note) {
        if (!groups.containsKey(bucket)) {
            groups[bucket] = mutableListOf()
        }
        groups[bucket]?.add(note)
    }

    /**
     * compareValues puts null limits before any number.
     */
    class LimitComparator: Comparator<TimeBucket> {
        override fun compare(o1: TimeBucket?, o2: TimeBucket?): Int {
            return compareValues(o1?.limit, o2?.limit)
        }
    }
}
