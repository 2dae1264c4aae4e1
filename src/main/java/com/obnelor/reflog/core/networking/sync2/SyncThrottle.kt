package com.obnelor.reflog.core.networking.sync2

import org.threeten.bp.Instant

/**
 * Keeps a job (e.g. the /config fetch) from running more often than its interval: isDue tells
 * whether intervalMillis have passed since markDone was last called for the key.
 */
class SyncThrottle private constructor(private val store: TimestampStore) {

    fun isDue(key: String, intervalMillis: Int): Boolean {
        val last = store.getTimestamp(storeKey(key))
        return last == 0.0 || Instant.now().toEpochMilli() - last >= intervalMillis
    }

    fun markDone(key: String) {
        store.setTimestamp(storeKey(key), Instant.now().toEpochMilli().toDouble())
    }

    private fun storeKey(key: String) = "throttle_$key"

    companion object {
        val instance: SyncThrottle by lazy { SyncThrottle(SyncState.timestamps()) }
    }
}
