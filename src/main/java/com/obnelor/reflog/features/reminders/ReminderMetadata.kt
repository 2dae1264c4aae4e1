/*
 * Holds a reminder's repeat settings: weekday flags, days of month, days of year, interval, week
 * start and zone. The factory builds defaults, reads stored JSON and builds metadata for a chosen
 * repeat mode, keeping only the day set that mode uses. toJson writes the same keys that fromJson
 * reads. hasChangedFor tells whether another metadata differs in the fields that matter for a
 * mode.
 */
package com.obnelor.reflog.features.reminders

import com.obnelor.reflog.datetime.inRangeOrNull
import com.obnelor.reflog.datetime.logException
import com.obnelor.reflog.features.calendar.yeardays.YearDay
import org.threeten.bp.DateTimeException
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId
import org.json.JSONArray
import org.json.JSONObject

data class ReminderMetadata(
    val weekly: List<Int>,
    val daysOfMonth: Set<Int>,
    val daysOfYear: Set<YearDay>,
    val interval: Int,
    val weekStartsAt: DayOfWeek,
    val timezone: ZoneId
) {
    companion object Factory {
        fun createDefault(
            weekStartsAt: DayOfWeek = DayOfWeek.MONDAY
        ): ReminderMetadata {
            return ReminderMetadata(
                weekly = WeeklyRepeat.createDefault(),
                daysOfMonth = setOf(),
                daysOfYear = setOf(),
                interval = 1,
                weekStartsAt = weekStartsAt,
                timezone = ZoneId.systemDefault()
            )
        }

        fun createForToday(today: LocalDate, weekStartsAt: DayOfWeek): ReminderMetadata {
            // Monday gives 0 and Sunday gives 6, which is the indexing the weekly search uses on
            // the weekly flags.
            val dayIndex = today.dayOfWeek.value - 1
            return createDefault(weekStartsAt).copy(
                weekly = WeeklyRepeat.forDay(dayIndex)
            )
        }

        fun fromJson(content: String): ReminderMetadata {
            val json = JSONObject(content)

            // An unknown or malformed TZ id is logged and replaced by the system zone, so the rest
            // of the parse still proceeds.
            val timezone = if (json.has("TZ")) {
                val timezone = try {
                    ZoneId.of(json.getString("TZ"))
                } catch (ex: DateTimeException) {
                    logException(ex)
                    ZoneId.systemDefault()
                }
                timezone
            } else {
                ZoneId.systemDefault()
            }

            return ReminderMetadata(
                weekly = WeeklyRepeat.empty(),
                daysOfMonth = setOf(),
                daysOfYear = setOf(),
                interval = json.optInt("INTERVAL", 1),
                weekStartsAt = DayOfWeek.of(
                    json.optInt("WKST", 1).coerceAtLeast(1)
                ),
                timezone = timezone
            ).let {
                if (!json.has("weekly")) {
                    it
                } else {
                    val weekly = json.getJSONArray("weekly")
                    val weeklyList = mutableListOf<Int>()
                    for (i in 0 until weekly.length()) {
                        weeklyList.add(weekly.getInt(i))
                    }
                    it.copy(weekly = weeklyList)
                }
            }.let {
                val daysOfMonth = mutableSetOf<Int>()
                // The single dayOfMonth value is kept only when inRangeOrNull accepts it, and it
                // is merged with the daysOfMonth array. The set drops duplicates, and array
                // entries get no range check.
                val dayOfMonth =
                    json.optInt("dayOfMonth", -1)
                        .inRangeOrNull(1, 31)
                if (dayOfMonth != null) {
                    daysOfMonth.add(dayOfMonth)
                }
                if (json.has("daysOfMonth")) {
                    val days = json.getJSONArray("daysOfMonth")
                    for (i in 0 until days.length()) {
                        daysOfMonth.add(days.getInt(i))
                    }
                }
                it.copy(daysOfMonth = daysOfMonth)
            }.let {
                val daysOfYear = mutableSetOf<YearDay>()
                if (json.has("daysOfYear")) {
                    val days = json.getJSONArray("daysOfYear")
                    for (i in 0 until days.length()) {
                        val obj = days.getJSONObject(i)
                        // Entries that lack month or day are skipped instead of failing the parse.
                        if (obj.has("month") && obj.has("day")) {
                            val month = obj.getInt("month")
                            val day = obj.getInt("day")
                            daysOfYear.add(YearDay(month, day))
                        }
                    }
                }
                it.copy(daysOfYear = daysOfYear)
            }
        }

        fun createForMode(
            mode: RepeatMode,
            weekStartsAt: DayOfWeek,
            weekdays: List<Int>,
            metadata: ReminderMetadata,
            timezone: ZoneId
        ): ReminderMetadata {
            // Only the chosen mode's day set is kept and the others are emptied, so the result
            // carries no selections from another mode. Interval comes from metadata, and the
            // weekly flags come from weekdays.
            return ReminderMetadata(
                weekly = when (mode) {
                    RepeatMode.WEEKLY -> weekdays
                    else -> WeeklyRepeat.empty()
                },
                daysOfMonth = if (mode == RepeatMode.MONTHLY) {
                    metadata.daysOfMonth
                } else {
                    setOf()
                },
                daysOfYear = if (mode == RepeatMode.YEARLY) {
                    metadata.daysOfYear
                } else {
                    setOf()
                },
                interval = metadata.interval,
                weekStartsAt = weekStartsAt,
                timezone = timezone
            )
        }
    }

    /**
     * Returns true when metadata differs for mode. Interval and weekStartsAt are always compared,
     * the day set only for the mode that uses it, and timezone never.
     */
    fun hasChangedFor(mode: RepeatMode, metadata: ReminderMetadata): Boolean {
        fun checkRepeatMode(): Boolean {
            return when (mode) {
                RepeatMode.DAILY -> true
                RepeatMode.INVALID -> true
                RepeatMode.MONTHLY -> daysOfMonth == metadata.daysOfMonth
                RepeatMode.WEEKLY -> weekly == metadata.weekly
                RepeatMode.YEARLY -> daysOfYear == metadata.daysOfYear
            }
        }

        return !(checkRepeatMode()
                && interval == metadata.interval
                && weekStartsAt == metadata.weekStartsAt)
    }

    fun toJson(): String {
        val json = JSONObject()

        val weekly = JSONArray()
        this.weekly.forEach { weekly.put(it) }

        val daysOfMonth = JSONArray()
        this.daysOfMonth.forEach { daysOfMonth.put(it) }

        val daysOfYear = JSONArray()
        this.daysOfYear.forEach {
            val obj = JSONObject()
            obj.put("month", it.month)
            obj.put("day", it.day)
            daysOfYear.put(obj)
        }

        json.put("weekly", weekly)
        // Days of month are always written as an array, never as the single dayOfMonth key that
        // fromJson also accepts.
        json.put("daysOfMonth", daysOfMonth)
        json.put("daysOfYear", daysOfYear)
        json.put("INTERVAL", interval)
        json.put("WKST", weekStartsAt.value)
        json.put("TZ", timezone.id)

        return json.toString()
    }
}
