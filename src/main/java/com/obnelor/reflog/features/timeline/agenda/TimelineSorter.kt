package com.obnelor.reflog.features.timeline.agenda

import com.obnelor.reflog.features.timeline.configuration.TimelineSortOrder

internal class TimelineSorter {

    private val timestampAscComparator = TimestampAscComparator

    private val timestampDescComparator = TimestampDescComparator

    /**
     * Lower priority values come first. Equal priorities fall back to ascending time, then to
     * the timestamp tie-breakers.
     */
    private val priorityAscComparator: Comparator<SectionEntry> = Comparator { e1, e2 ->
        val cmp = e1.priority.value - e2.priority.value
        if (cmp == 0) {
            timestampAscComparator.compare(e1, e2)
        } else {
            cmp
        }
    }

    /**
     * Higher priority comes first, but ties still use ascending time, so equal-priority entries
     * read oldest first in both priority orders.
     */
    private val priorityDescComparator: Comparator<SectionEntry> = Comparator { e1, e2 ->
        val cmp = e2.priority.value - e1.priority.value
        if (cmp == 0) {
            timestampAscComparator.compare(e1, e2)
        } else {
            cmp
        }
    }

    fun sort(items: MutableList<SectionEntry>, order: TimelineSortOrder) {

        val comparator = when(order) {
            TimelineSortOrder.TIMESTAMP_ASC -> timestampAscComparator
            TimelineSortOrder.TIMESTAMP_DESC -> timestampDescComparator
            TimelineSortOrder.PRIORITY_DESC -> priorityDescComparator
            TimelineSortOrder.PRIORITY_ASC -> priorityAscComparator
        }

        // sortWith is stable, so entries equal on every key keep their input order.
        items.sortWith(comparator)
    }

    private object TimestampAscComparator: Comparator<SectionEntry> {
        override fun compare(e1: SectionEntry, e2: SectionEntry): Int {
            val cmp = e1.sortTime.compareTo(e2.sortTime)
            if (cmp == 0) {
                // At the same time, higher priority comes first in both timestamp orders, then
                // title alphabetically. Only time is reversed between the two.
                val cmp2 = e2.priority.value - e1.priority.value
                if (cmp2 == 0) {
                    return e1.title.compareTo(e2.title)
                } else {
                    return cmp2
                }
            } else {
                return cmp
            }
        }
    }

    private object TimestampDescComparator: Comparator<SectionEntry> {
        override fun compare(e1: SectionEntry, e2: SectionEntry): Int {
            // The swapped arguments put the newest first. The tie-breakers below are not reversed.
            val cmp = e2.sortTime.compareTo(e1.sortTime)
            if (cmp == 0) {
                val cmp2 = e2.priority.value - e1.priority.value
                if (cmp2 == 0) {
                    return e1.title.compareTo(e2.title)
                } else {
                    return cmp2
                }
            } else {
                return cmp
            }
        }
    }
}
