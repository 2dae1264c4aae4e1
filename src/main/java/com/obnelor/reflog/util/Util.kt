/*
 * Each function forwards to its counterpart in the datetime package without changing it, so the
 * behaviour lives there. The aliased imports let a forward keep the original name without
 * resolving to itself.
 */
package com.obnelor.reflog.util

import android.content.Context
import android.view.View
import androidx.annotation.StringRes
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.obnelor.reflog.datetime.SnackbarAction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import org.threeten.bp.Clock
import com.obnelor.reflog.datetime.defaultClock as clockOf
import com.obnelor.reflog.datetime.openLink as open
import com.obnelor.reflog.datetime.showSnackbar as snackbar
import com.obnelor.reflog.datetime.showToastRes as toastRes

// The helpers of com.obnelor.reflog.datetime under the package some screens import.

fun Context.defaultClock(): Clock = clockOf()

/**
 * Returns the receiver as it is. Reading it on a when written as a statement turns the when into
 * an expression, so the compiler requires every case to be covered.
 */
val <T> T.exhaustive: T
    get() = this

fun logDebug(message: () -> String) = com.obnelor.reflog.datetime.logDebug(message)

fun logInfo(message: () -> String) = com.obnelor.reflog.datetime.logInfo(message)

fun openLink(context: Context, link: String) = context.open(link)

/**
 * The JvmName keeps this plain function apart from the View extension below. Both would otherwise
 * compile to the same static signature taking a View first.
 */
@JvmName("showSnackbarOn")
fun showSnackbar(view: View, message: CharSequence, length: Int = BaseTransientBottomBar.LENGTH_SHORT, action: SnackbarAction? = null) =
    view.snackbar(message, length, action)

fun View.showSnackbar(message: CharSequence, length: Int = BaseTransientBottomBar.LENGTH_SHORT, action: SnackbarAction? = null) =
    snackbar(message, length, action)

fun Context.showToastRes(@StringRes stringRes: Int) = toastRes(stringRes)

fun withDelay(delay: Int, block: suspend () -> Unit): Job = com.obnelor.reflog.datetime.withDelay(delay, block)

suspend inline fun <T> withMain(noinline function: suspend CoroutineScope.() -> T): T =
    com.obnelor.reflog.datetime.withMain(function)
