/*
 * Forwards to helpers in the datetime package with their behaviour unchanged. The only additions
 * are wrapper forms: plain functions next to extensions, a Context receiver, and a JvmName where
 * two forms would clash on the JVM. The aliased imports stop each forward from calling itself.
 */
package com.obnelor.reflog.utils

import android.content.Context
import android.view.View
import androidx.annotation.StringRes
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.obnelor.reflog.datetime.SnackbarAction
import kotlinx.coroutines.Job
import org.threeten.bp.LocalDate
import org.threeten.bp.ZonedDateTime
import com.obnelor.reflog.datetime.daysBetween as between
import com.obnelor.reflog.datetime.openPermissionSettings as permissionSettings
import com.obnelor.reflog.datetime.openPlaystore as playstore
import com.obnelor.reflog.datetime.showSnackbarRes as snackbarRes

// The helpers of com.obnelor.reflog.datetime under the package some screens import.

fun daysBetween(day: LocalDate, past: LocalDate): Long = day.between(past)

/**
 * This is the same idiom as in the util package: reading it forces a when to cover every case.
 */
val <T> T.exhaustive: T
    get() = this

fun logDebug(message: () -> String) = com.obnelor.reflog.datetime.logDebug(message)

fun logError(message: () -> String) = com.obnelor.reflog.datetime.logError(message)

fun nonZeroLongOrNull(value: Long?): Long? = com.obnelor.reflog.datetime.nonZeroLongOrNull(value)

fun Context.openPermissionSettings() = permissionSettings()

fun Context.openPlayStore() = playstore()

/**
 * Context.openPlayStore and this function both compile to a static method that takes one Context,
 * so this one needs its own JVM name.
 */
@JvmName("openPlayStoreFor")
fun openPlayStore(context: Context) = context.playstore()

fun View.showSnackbarRes(@StringRes stringRes: Int, length: Int = BaseTransientBottomBar.LENGTH_SHORT, action: SnackbarAction? = null) =
    snackbarRes(stringRes, length, action)

/** Epoch seconds to a date-time in the system zone. */
fun toZonedDateTime(epochSeconds: Long): ZonedDateTime = com.obnelor.reflog.datetime.zonedDateTimeOf(epochSeconds)

fun withDelay(delay: Int, block: suspend () -> Unit): Job = com.obnelor.reflog.datetime.withDelay(delay, block)
