package com.obnelor.reflog.features.settings.backup.platform

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * The outcome of one Drive operation; error is set when it failed.
 */
data class OperationResult(val success: Boolean, val error: Throwable? = null)

fun Throwable.asErrorResult(): OperationResult = OperationResult(false, this)

/**
 * A value or the error that kept it from being made.
 */
data class AsyncResult<T>(val value: T?, val error: Throwable?)

/**
 * Runs block on the IO dispatcher, up to attempts times until it returns without throwing, and
 * waits for it. The last error is kept when every attempt fails.
 */
fun <T> asyncIO(attempts: Int, block: () -> T): AsyncResult<T> {
    var lastError: Throwable? = null
    repeat(attempts.coerceAtLeast(1)) {
        try {
            val value = runBlocking { withContext(Dispatchers.IO) { block() } }
            return AsyncResult(value, null)
        } catch (e: Exception) {
            lastError = e
        }
    }
    return AsyncResult(null, lastError)
}
