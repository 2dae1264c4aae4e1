package com.obnelor.reflog.datetime

import android.content.Context
import android.view.View
import androidx.annotation.StringRes
import com.google.android.material.snackbar.BaseTransientBottomBar
import kotlinx.coroutines.CoroutineScope
import org.threeten.bp.Clock
import org.threeten.bp.DayOfWeek
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime

// Kotlin names for helpers written elsewhere in this package (the Java extension classes, the
// list helpers, the date helpers): each one points at the fuller function.

fun Int?.nonNegativeOrNull(): Int? = NumberExtensions.nonNegativeOrNull(this)

@JvmName("nonNegativeOrNullOf")
fun nonNegativeOrNull(value: Int?): Int? = NumberExtensions.nonNegativeOrNull(value)

fun Int?.orZero(): Int = NumberExtensions.orZero(this)

fun Int?.inRangeOrNull(min: Int, max: Int): Int? = NumberExtensions.inRangeOrNull(this, min, max)

fun Int?.nonZeroOrNull(): Int? = NumberExtensions.nonZeroOrNull(this)

@JvmName("nonZeroOrNullOf")
fun nonZeroOrNull(value: Int?): Int? = NumberExtensions.nonZeroOrNull(value)

fun Long?.nonZeroLongOrNull(): Long? = NumberExtensions.nonZeroLongOrNull(this)

@JvmName("nonZeroLongOrNullOf")
fun nonZeroLongOrNull(value: Long?): Long? = NumberExtensions.nonZeroLongOrNull(value)

fun Double.toPlainString(): String = NumberExtensions.toPlainString2(this)

fun <K, V> Map<K, V>?.nonEmptyOrNull(): Map<K, V>? = MapExtensions.nonEmptyOrNull(this)

fun <T> T.identity(): T = Identities.identity(this)

/**
 * Makes a `when` used as a statement an expression, so the compiler checks it covers every case.
 */
val <T> T.exhaustive: T
    get() = this

fun <T, S> List<T>.applyInChunks(chunkSize: Int, op: (List<T>) -> List<S>): List<S> = opBulk(chunkSize, op)

fun <T> List<T>.insertAt(item: T, index: Int = size): List<T> = insert(item, index)

fun <T> List<T>.replaceFirstMatch(item: T, predicate: (T) -> Boolean): List<T> = replace(item, predicate)

fun <T> List<T>.limitTo(n: Int): List<T> = trim(n)

suspend inline fun <T> withIO(noinline function: suspend CoroutineScope.() -> T): T = withIo(function)

fun Context.openPlayStore() = openPlaystore()

@JvmName("openPlayStoreFor")
fun openPlayStore(context: Context) = context.openPlaystore()

fun View.showSnackbarRes(@StringRes stringRes: Int, length: Int = BaseTransientBottomBar.LENGTH_SHORT, action: SnackbarAction? = null) =
    showSnackbar(stringRes, length, action)

fun Context.showToastRes(@StringRes stringRes: Int) = showToast(stringRes)

fun Context.weekStart(): DayOfWeek = getWeekStart()

fun Context.currentZone(): ZoneId = ZoneId.systemDefault()

fun currentDateTime(context: Context): ZonedDateTime = ZonedDateTime.now(context.currentZone())

/** Epoch seconds to the local date in the system zone. */
fun Long.epochToLocalDate(): LocalDate = timestampToLocalDate(this)

/** Epoch seconds to a date-time in the system zone. */
fun Long.epochToZonedDateTime(): ZonedDateTime = zonedDateTimeOf(this)

/** Epoch seconds to the same instant seen in zone. */
fun fromUTCTimestamp(timestamp: Long, zone: ZoneId): ZonedDateTime = zonedDateTimeOf(timestamp, zone)

fun zonedDateTimeFromMillis(millis: Long, zone: ZoneId = ZoneId.systemDefault()): ZonedDateTime =
    Instant.ofEpochMilli(millis).atZone(zone)

fun millisToLocalDate(millis: Long, zone: ZoneId = ZoneId.systemDefault()): LocalDate =
    zonedDateTimeFromMillis(millis, zone).toLocalDate()

/** Epoch seconds to the local date in the system zone. */
fun Long.toLocalDate(): LocalDate = timestampToLocalDate(this)

fun LocalDateTime.toZoned(zone: ZoneId = ZoneId.systemDefault()): ZonedDateTime = atZone(zone)

fun Context.defaultClock(): Clock = Clock.system(currentZone())

/** Epoch seconds to a date-time in the system zone. */
fun Long.zonedDateTimeOf(): ZonedDateTime = zonedDateTimeOf(this)

fun getWeekStart(context: Context): DayOfWeek = context.getWeekStart()

fun showSnackbar(view: View, message: CharSequence, length: Int = BaseTransientBottomBar.LENGTH_SHORT, action: SnackbarAction? = null) =
    view.showSnackbar(message, length, action)
