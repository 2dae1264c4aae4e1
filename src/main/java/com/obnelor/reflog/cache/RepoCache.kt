package com.obnelor.reflog.cache

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Keeps one loaded value, guarded by the mutex, until clear() drops it.
 */
class RepoCache<T> {

    private val mutex = Mutex()

    var value: T? = null
    var tag: Any? = null

    /**
     * Returns the cached value, loading it with [block] under the lock if nothing is cached yet.
     */
    suspend fun get(block: suspend () -> T): T {
        // The null check runs under the lock, so concurrent callers share one run of block.
        mutex.withLock {
            val current = value ?: block().also { value = it }
            return current
        }
    }

    fun clear() {
        value = null
        tag = null
    }
}
