package com.obnelor.reflog.features.reminders

/**
 * Weekly day flags: seven entries, Monday first, 1 for a chosen day.
 */
object WeeklyRepeat {
    fun createDefault(): List<Int> = listOf(1, 1, 1, 1, 1, 0, 0)

    fun empty(): List<Int> = listOf(0, 0, 0, 0, 0, 0, 0)

    /**
     * Only the day at dayIndex (Monday 0) is chosen; an index outside 0..6 gives no day.
     */
    fun forDay(dayIndex: Int): List<Int> = List(7) { if (it == dayIndex) 1 else 0 }
}
