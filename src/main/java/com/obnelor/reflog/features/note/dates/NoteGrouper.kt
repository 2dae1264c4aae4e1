/*
 * Splits notes into titled groups for display, grouped either as overdue or by calendar month.
 * Overdue grouping is delegated to the aliased grouper from another package. Month grouping
 * buckets notes by the YearMonth of their timestamp's date. Notes without a date go into a first
 * group titled with the generic no-date string, followed by one group per month. The locale and
 * the date formatter are read once, at construction, and every group is sorted by due date
 * descending.
 */
package com.obnelor.reflog.features.note.dates

import android.content.Context
import com.obnelor.reflog.datetime.DateFormatter
import com.obnelor.reflog.datetime.getLocale
import com.obnelor.reflog.features.board.SortOrder
import com.obnelor.reflog.features.board.sortNotes
import com.obnelor.reflog.features.note.Note2
import com.obnelor.reflog.features.note.grouping.NoteGrouper as OverdueNoteGrouper
import com.xiayihui.tools.R
import org.threeten.bp.YearMonth

class NoteGrouper(private val context: Context) {

    private val locale = context.getLocale()
    private val monthFormatter = DateFormatter.getInstance()

    /**
     * For example, notes in March and January of one year plus one undated note produce three
     * groups: no date, then January, then March.
     */
    private fun groupByMonth(list: List<Note2>): List<NotesGroup<YearMonth>> {
        val map = HashMap<YearMonth, MutableList<Note2>>()

        val withoutDate = mutableListOf<Note2>()

        list.forEach {
            val date = it.timestamp?.date
            if (date == null) {
                withoutDate.add(it)
            } else {
                addToGroup(map, YearMonth.from(date), it)
            }
        }

        val result = mutableListOf<NotesGroup<YearMonth>>()

        if (withoutDate.isNotEmpty()) {
            val sorted = withoutDate.sortNotes(SortOrder.DUE_DATE_DESC, locale)
            result.add(NotesGroup(DueRange.MONTH, null, context.getString(R.string.generic_no_date), sorted))
        }

        // YearMonth is comparable, so months are ordered oldest first.
        val keys = map.keys.sorted()

        keys.forEach {
            // Every key comes from the map itself, so the null check never skips a month.
            val notes = map[it]?.sortNotes(SortOrder.DUE_DATE_DESC, locale)
            if (notes != null) {
                result.add(NotesGroup(DueRange.MONTH, it, monthFormatter.formatMonthYear(it), notes))
            }
        }

        return result
    }

    private fun <T> addToGroup(map: HashMap<T, MutableList<Note2>>, key: T, note: Note2) {
        // The first note for a key creates its list, and later notes with the same key are
        // appended to it.
        if (!map.containsKey(key)) {
            map[key] = mutableListOf()
        }

        map[key]?.add(note)
    }

    fun groupNotes(notes: List<Note2>, groupBy: DueRange): List<NotesGroup<*>> {
        return when (groupBy) {
            DueRange.OVERDUE -> OverdueNoteGrouper.groupNotes(context, notes)
            DueRange.MONTH -> groupByMonth(notes)
        }
    }
}
