package com.obnelor.reflog.datetime

import android.content.Context
import android.text.format.DateFormat
import com.obnelor.reflog.features.timeline.TimelineUtils
import com.xiayihui.tools.R
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatterBuilder
import org.threeten.bp.temporal.TemporalAccessor

/**
 * All formatters are built in the constructor, so an invalid pattern fails when the instance is
 * created rather than on first format.
 */
class DateFormatter private constructor(
    private val is24Hour: Boolean,
    shortMonthDatePattern: String,
    shortMonthDateYearPattern: String,
    monthDatePattern: String,
    monthDateWithDayPattern: String,
    fullDatePattern: String,
    dayPattern: String,
    shortDayPattern: String,
    monthPattern: String,
    shortMonthPattern: String,
    dayNumberPattern: String,
    monthYearPattern: String,
    shortMonthShortYearPattern: String
) {

    /**
     * H gives 0-23 with no padding, while h gives 1-12 plus an am/pm marker, e.g. 14:05 versus
     * 2:05 PM.
     */
    private val timeFormatter24 = DateTimeFormatterBuilder().appendPattern("H:mm").toFormatter()
    private val timeFormatter12 = DateTimeFormatterBuilder().appendPattern("h:mm a").toFormatter()
    private val shortMonthDateFormatter = DateTimeFormatterBuilder().appendPattern(shortMonthDatePattern).toFormatter()
    private val shortMonthDateWithYearFormatter = DateTimeFormatterBuilder().appendPattern(shortMonthDateYearPattern).toFormatter()
    private val monthDateFormatter = DateTimeFormatterBuilder().appendPattern(monthDatePattern).toFormatter()
    private val monthDateWithDayFormatter = DateTimeFormatterBuilder().appendPattern(monthDateWithDayPattern).toFormatter()
    private val fullDateFormatter =  DateTimeFormatterBuilder().appendPattern(fullDatePattern).toFormatter()
    private val dayFormatter = DateTimeFormatterBuilder().appendPattern(dayPattern).toFormatter()
    private val shortDayFormatter = DateTimeFormatterBuilder().appendPattern(shortDayPattern).toFormatter()
    private val monthFormatter = DateTimeFormatterBuilder().appendPattern(monthPattern).toFormatter()
    private val shortMonthFormatter = DateTimeFormatterBuilder().appendPattern(shortMonthPattern).toFormatter()
    private val dayNumberFormatter = DateTimeFormatterBuilder().appendPattern(dayNumberPattern).toFormatter()
    private val monthYearFormatter = DateTimeFormatterBuilder().appendPattern(monthYearPattern).toFormatter()
    private val shortMonthShortYearFormatter = DateTimeFormatterBuilder().appendPattern(shortMonthShortYearPattern).toFormatter()

    /**
     * The argument must carry hour and minute fields. A bare LocalDate makes format throw
     * DateTimeException.
     */
    fun formatTime(time: TemporalAccessor): String {
        return if (is24Hour) {
            timeFormatter24.format(time)
        } else {
            timeFormatter12.format(time)
        }
    }

    fun formatShortMonthDate(date: TemporalAccessor): String {
        return shortMonthDateFormatter.format(date)
    }

    fun formatShortMonthDateWithYear(date: TemporalAccessor): String {
        return shortMonthDateWithYearFormatter.format(date)
    }

    fun formatMonthDateWithDay(date: TemporalAccessor): String {
        return monthDateWithDayFormatter.format(date)
    }


    fun formatFullDate(date: TemporalAccessor): String {
        return fullDateFormatter.format(date)
    }

    fun formatDayName(date: TemporalAccessor): String {
        return dayFormatter.format(date)
    }

    fun formatShortDay(date: TemporalAccessor): String {
        return shortDayFormatter.format(date)
    }

    fun formatDayNumber(date: TemporalAccessor): String {
        return dayNumberFormatter.format(date)
    }

    fun formatMonth(date: TemporalAccessor): String {
        return monthFormatter.format(date)
    }

    fun formatShortMonth(date: TemporalAccessor): String {
        return shortMonthFormatter.format(date)
    }

    fun formatMonthYear(date: TemporalAccessor): String {
        return monthYearFormatter.format(date)
    }

    fun formatShortMonthShortYear(date: TemporalAccessor): String {
        return shortMonthShortYearFormatter.format(date)
    }

    /**
     * Only today and the next day get words. Yesterday and every other date fall through to a
     * formatted date.
     */
    fun formatRelativeDay(context: Context, date: LocalDate): String {
        // LocalDate.now() uses the system clock and default zone, so the result changes at local
        // midnight.
        val today = LocalDate.now()

        if (today == date) {
            return context.getString(R.string.generic_today)
        } else if (date == today.plusDays(1)) {
            return context.getString(R.string.generic_tomorrow)
        }

        // Dates in another year include the year. Dates within this year show the weekday, month
        // and day instead.
        return if (today.year != date.year) {
            formatFullDate(date)
        } else {
            formatMonthDateWithDay(date)
        }
    }

    companion object {

        /**
         * Replaced as a whole on each initialize call.
         */
        private var instance: DateFormatter? = null

        /**
         * Throws until initialize() has run, so it must be called before the first use.
         */
        fun getInstance(): DateFormatter {
            return instance ?: throw UninitializedPropertyAccessException("instance is not initialized. Did you forget to call initialize()")
        }

        private fun setInstance(instance: DateFormatter?) {
            DateFormatter.instance = instance
        }

        fun initialize(context: Context) {
            setInstance(
                create(context)
            )
        }

        fun init(context: Context) = initialize(context)

        /**
         * The patterns and the 12/24-hour choice are fixed here. A later change to locale or clock
         * setting needs create or initialize again.
         */
        fun create(context: Context): DateFormatter {
            val locale = getLocale(context)
            val is24h = TimelineUtils.is24HourFormat(context)

            // getBestDateTimePattern takes a skeleton of fields and returns them ordered and
            // punctuated for the locale, so "MMMd" may come back with the day before the month.
            val shortMonthDatePattern = DateFormat.getBestDateTimePattern(locale, "MMMd")
            val shortMonthDateWithYearPattern = DateFormat.getBestDateTimePattern(locale, "MMM d yy")
            val monthDatePattern = DateFormat.getBestDateTimePattern(locale, "MMMM d")
            val monthDateWithDayPattern = DateFormat.getBestDateTimePattern(locale, "EEE, MMMd")
            val fullDatePattern = DateFormat.getBestDateTimePattern(locale, "MMM dd yyyy")
            val dayPattern = DateFormat.getBestDateTimePattern(locale, "EEEE")
            val shortDayPattern = DateFormat.getBestDateTimePattern(locale, "EEE")
            val monthPattern = DateFormat.getBestDateTimePattern(locale, "MMMM")
            val shortMonthPattern = DateFormat.getBestDateTimePattern(locale, "MMM")
            val dayNumberPattern = DateFormat.getBestDateTimePattern(locale, "d")
            val monthYearPattern = DateFormat.getBestDateTimePattern(locale, "MMMM yyyy")
            val shortMonthShortYear = DateFormat.getBestDateTimePattern(locale, "MMM yy")
            return DateFormatter(
                is24h,
                shortMonthDatePattern,
                shortMonthDateWithYearPattern,
                monthDatePattern,
                monthDateWithDayPattern,
                fullDatePattern,
                dayPattern,
                shortDayPattern,
                monthPattern,
                shortMonthPattern,
                dayNumberPattern,
                monthYearPattern,
                shortMonthShortYear
            )
        }
    }
}
