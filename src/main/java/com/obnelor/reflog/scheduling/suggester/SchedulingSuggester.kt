package com.obnelor.reflog.scheduling.suggester

import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime

/**
 * Proposes free times of a day for rescheduling.
 */
interface SchedulingSuggester {

    /** End of the working day, in minutes after midnight. */
    fun endMinuteOfDay(): Int

    /** Free slot start times of the date, earliest first. */
    suspend fun suggestTimes(date: LocalDate): List<LocalTime>

    suspend fun isOccupied(date: LocalDate, time: LocalTime): Boolean
}

/**
 * Slots from 08:00 to 22:00, every half hour when halfHourSlots is set, else on the hour; a slot
 * is taken when occupiedTimes lists its time for that date.
 */
class DefaultSchedulingSuggester(
    private val halfHourSlots: Boolean,
    private val occupiedTimes: suspend (LocalDate) -> Set<LocalTime> = { emptySet() }
) : SchedulingSuggester {

    override fun endMinuteOfDay(): Int = END_MINUTE

    override suspend fun suggestTimes(date: LocalDate): List<LocalTime> {
        val step = if (halfHourSlots) 30 else 60
        val taken = occupiedTimes(date)
        return (START_MINUTE..END_MINUTE step step)
            .map { LocalTime.of(it / 60, it % 60) }
            .filter { it !in taken }
    }

    override suspend fun isOccupied(date: LocalDate, time: LocalTime): Boolean {
        return time in occupiedTimes(date)
    }

    companion object {
        const val START_MINUTE = 8 * 60
        const val END_MINUTE = 22 * 60
    }
}
