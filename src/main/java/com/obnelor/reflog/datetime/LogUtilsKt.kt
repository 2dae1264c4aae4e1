package com.obnelor.reflog.datetime

import android.util.Log

// No-op.
fun logDebug(message: () -> String) {
}

fun logError(message: () -> String) {
    // The message lambda is evaluated only here. The no-op loggers never invoke theirs.
    Log.e(callerTag(), message())
}

// No-op.
fun logException(e: Exception) {
}

// No-op.
fun logInfo(message: () -> String) {
}

// No-op.
fun logThrowable(e: Throwable) {
}

// Returns the result unchanged; the message is not logged.
fun <T> passThrough(result: T, message: () -> String): T {
    return result
}

// Simple class name of the code that called the logging function.
private fun callerTag(): String {
    // The fixed index assumes this is called directly from a logging function. An extra frame in
    // between would name the wrong class.
    return Thread.currentThread().stackTrace[4].className.split(".").last()
}
