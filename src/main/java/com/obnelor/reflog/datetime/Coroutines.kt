/*
 * Helpers that start coroutines on, or switch suspending code to, the main or IO dispatcher, for
 * fire-and-forget work and suspending calls.
 */
package com.obnelor.reflog.datetime

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

inline fun onMain(noinline block: suspend CoroutineScope.() -> Unit){
    GlobalScope.launch(Dispatchers.Main) {
        block()
    }
}

/**
 * The delay runs on the main dispatcher, so block starts there after at least delay milliseconds;
 * cancelling the returned Job before then skips block.
 */
fun withDelay(delay: Int, block: suspend () -> Unit): Job {
    return GlobalScope.launch {
        withContext(Dispatchers.Main) {
            kotlinx.coroutines.delay(delay.toLong())
            block()
        }
    }
}

suspend inline fun <T> withIo(noinline function: suspend CoroutineScope.() -> T): T = withContext(Dispatchers.IO, function)

suspend inline fun <T> withMain(noinline function: suspend CoroutineScope.() -> T): T = withContext(Dispatchers.Main, function)
