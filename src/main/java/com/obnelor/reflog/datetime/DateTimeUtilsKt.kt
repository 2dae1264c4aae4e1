/*
 * Date and time helpers over threetenbp: they turn epoch-second timestamps into zoned or local
 * values, find week, month and year boundaries, count spans between temporals, round times of day,
 * word elapsed time through string resources and give narrow weekday names. The week functions
 * take a start day, which getWeekStart reads from the stored "week_starts_on" setting or takes
 * from the locale. Zone parameters default to the system zone.
 */
package com.obnelor.reflog.datetime

import android.content.Context
import com.obnelor.reflog.settings.SharedPreferencesSettings
import com.xiayihui.tools.R
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.LocalTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.chrono.IsoChronology
import org.threeten.bp.format.TextStyle
import org.threeten.bp.temporal.ChronoField
import org.threeten.bp.temporal.ChronoUnit
import org.threeten.bp.temporal.Temporal
import org.threeten.bp.temporal.WeekFields
import java.util.Locale

/**
 * Each array is indexed by DayOfWeek.value - 1, so it runs from Monday first to Sunday last.
 */
private val hebrewDayNames = arrayOf("ב", "ג", "ד", "ה", "ו", "ש", "א")
private val chineseDayNames = arrayOf("一", "二", "三", "四", "五", "六", "日")
private val vietnameseDayNames = arrayOf("h", "b", "t", "n", "s", "b", "n")

fun timestampToLocalDate(timestamp: Long, zoneId: ZoneId = ZoneId.systemDefault()): LocalDate {
    return zonedDateTimeOf(timestamp, zoneId).toLocalDate()
}

/**
 * A stored 1 to 7 is an ISO day number (1 Monday, 7 Sunday); the default 0 or any other value
 * falls back to the locale's first weekday.
 */
fun Context.getWeekStart(locale: Locale = getLocale(this)): DayOfWeek {
    val start = SharedPreferencesSettings.preferences().getInt("week_starts_on", 0)
    return when {
        start in 1..7 -> DayOfWeek.of(start)
        else -> WeekFields.of(locale).firstDayOfWeek
    }
}

/**
 * Nanoseconds are ignored, so 10:15:30.5 equals 10:15:30.
 */
fun LocalTime.equalsWithoutMillis(other: LocalTime): Boolean {
    return this.hour == other.hour && this.minute == other.minute
            && this.second == other.second
}

fun minuteOfDay(time: LocalTime): Int {
    return time.hour * 60 + time.minute
}

/**
 * Hours wrap past midnight: 1500 gives hour 25 % 24 = 1 and minute 0, so 01:00.
 */
fun fromMinuteOfDay(minute: Int): LocalTime {
    return LocalTime.of((minute / 60) % 24, minute % 60)
}

fun LocalDate.toZonedDateTimeAt(
    time: LocalTime,
    zoneId: ZoneId = ZoneId.systemDefault()
): ZonedDateTime {
    return ZonedDateTime.of(this, time, zoneId)
}

fun LocalDateTime.toZonedDateTime(
    zoneId: ZoneId = ZoneId.systemDefault()
): ZonedDateTime {
    return ZonedDateTime.of(this, zoneId)
}

/**
 * These span helpers count whole units from past to the receiver. The result is positive when the
 * receiver is later and is truncated, so 13 days give 1 week.
 */
fun LocalDate.daysBetween(past: LocalDate): Long {
    return ChronoUnit.DAYS.between(past, this)
}

fun LocalDate.weeksBetween(past: LocalDate): Long {
    return ChronoUnit.WEEKS.between(past, this)
}

fun Temporal.minutesBetween(past: Temporal): Long {
    return ChronoUnit.MINUTES.between(past, this)
}

fun Temporal.hoursBetween(past: Temporal): Long {
    return ChronoUnit.HOURS.between(past, this)
}

fun Temporal.secondsBetween(past: Temporal): Long {
    return ChronoUnit.SECONDS.between(past, this)
}

fun Temporal.monthsBetween(past: Temporal): Long {
    return ChronoUnit.MONTHS.between(past, this)
}

fun LocalDate.yearsBetween(past: LocalDate): Long {
    return ChronoUnit.YEARS.between(past, this)
}

/**
 * time is the earlier moment. Under 20 minutes reads as just now, under an hour as minutes, under
 * 24 hours as hours and under 48 as one day. After that it gives whole days: 75 hours gives 75 /
 * 24 = 3.
 */
fun describeTimeSince(currentTime: ZonedDateTime, context: Context, time: ZonedDateTime): String {
    val diffHours = currentTime.hoursBetween(time)
    if (diffHours < 1) {
        val diffMins = currentTime.minutesBetween(time)
        if (diffMins < 20) {
            return context.getString(R.string.time_diff_just_now)
        }
        return context.getString(R.string.time_diff_mins_ago, diffMins)
    } else if (diffHours < 24) {
        return context.getString(R.string.time_diff_hours_ago, diffHours)
    }

    if (diffHours < 48) {
        return context.getString(R.string.time_diff_1_day_ago)
    }

    return context.getString(R.string.time_diff_days_ago, diffHours / 24)
}

fun LocalDate.wholeWeek(weekStartsAt: DayOfWeek): List<LocalDate> {
    // move to week starting date
    val date = startOfWeek(weekStartsAt)

    return (0L..6L).map {
        date.plusDays(it)
    }
}

fun currentWeek(weekStartsAt: DayOfWeek): List<LocalDate> {
    return LocalDate.now().wholeWeek(weekStartsAt)
}

fun ZonedDateTime.secondsInDouble(): Double {
    return this.toEpochSecond().toDouble()
}

fun LocalDate.startOfMonth(): LocalDate {
    return this.withDayOfMonth(1)
}

fun latestTime(t1: LocalTime, t2: LocalTime): LocalTime {
    return if (t2 > t1) {
        t2
    } else {
        t1
    }
}

fun ZonedDateTime.withTimeOfDay(time: LocalTime): ZonedDateTime {
    return withHour(time.hour).withMinute(time.minute).withSecond(time.second)
}

fun LocalDate.endOfMonth(): LocalDate {
    // month.length takes the leap flag, so February 2024 ends on the 29th.
    return this.withDayOfMonth(month.length(isLeapYear(year)))
}

/**
 * Half past or later rounds up, and 23:45 wraps to 00:00.
 */
fun LocalTime.nearestHour(): LocalTime {
    val time = if (minute >= 30) {
        this.plusHours(1)
    } else {
        this
    }

    return time.withMinute(0).withSecond(0)
}

fun LocalDate.startOfYear(): LocalDate {
    return this.withDayOfYear(1)
}

/**
 * Steps back to the latest day that is weekStartsAt. A Wednesday (3) with a Sunday (7) start goes
 * back 7 - (7 - 3) = 3 days. A day equal to the start stays where it is.
 */
fun LocalDate.startOfWeek(weekStartsAt: DayOfWeek): LocalDate {
    val diff = when {
        dayOfWeek.value > weekStartsAt.value -> {
            dayOfWeek.value - weekStartsAt.value
        }
        dayOfWeek.value < weekStartsAt.value -> {
            7 - (weekStartsAt.value - dayOfWeek.value)
        }
        else -> 0
    }

    return minusDays(diff.toLong())
}

fun LocalDate.endOfWeek(weekStartsAt: DayOfWeek): LocalDate {
    // weekStartDay holds the week's last day, the one before weekStartsAt. A Sunday start makes it
    // Saturday (6), so a Wednesday (3) gets 3 days added.
    var weekStartDay = if (weekStartsAt.value == 1) {
        7
    } else {
        weekStartsAt.value - 1
    }

    val addedDays = if (dayOfWeek.value > weekStartDay) {
        7 + weekStartDay - dayOfWeek.value
    } else if (dayOfWeek.value >= weekStartDay) {
        0
    } else {
        weekStartDay - dayOfWeek.value
    }

    return plusDays(addedDays.toLong())
}

fun LocalTime.nextHour(): LocalTime {
    // A time already on the hour is returned unchanged; otherwise 23:15 becomes 00:00.
    if (minute == 0) {
        return this
    }

    return LocalTime.of((this.hour + 1) % 24, 0, 0)
}

fun ZonedDateTime.secondsOfDay(): Int {
    return this.get(ChronoField.SECOND_OF_DAY)
}

fun isLeapYear(year: Int): Boolean {
    return IsoChronology.INSTANCE.isLeapYear(year.toLong())
}

fun zonedDateTimeOf(timestamp: Long, zoneId: ZoneId = ZoneId.systemDefault()): ZonedDateTime {
    // Starting from now in zoneId supplies the zone. The timestamp is read as epoch seconds, and
    // nanoseconds are cleared.
    return ZonedDateTime.now(zoneId).with(ChronoField.INSTANT_SECONDS, timestamp)
            .withNano(0)
}

fun maxDateTime(times: List<ZonedDateTime>): ZonedDateTime {
    // Sorting ascending puts the latest last; an empty list throws NoSuchElementException.
    return times.filterNotNull().sorted().last()
}

/**
 * Hebrew, Chinese and Vietnamese use the fixed arrays; other languages get the platform's narrow
 * standalone name.
 */
fun DayOfWeek.narrowDisplayName(locale: Locale): String {
    return when {
        locale.language == "iw" -> hebrewDayNames[this.value - 1]
        locale.language.startsWith("zh") -> chineseDayNames[this.value - 1]
        locale.language.startsWith("vi") -> vietnameseDayNames[this.value -1]
        else -> getDisplayName(TextStyle.NARROW_STANDALONE, locale)
    }
}
