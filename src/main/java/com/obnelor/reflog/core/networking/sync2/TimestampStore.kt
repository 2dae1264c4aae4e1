/*
 * Declares a keyed store of Double timestamps and a throttle check that passes when a key is unset
 * (0.0) or older than the given seconds. For example, 1000.0 stored at now 1061 with interval 60
 * passes.
 */
package com.obnelor.reflog.core.networking.sync2

import org.threeten.bp.ZonedDateTime

interface TimestampStore {
    fun getTimestamp(key: String): Double
    fun setTimestamp(key: String, value: Double)
    fun clearTimestamp(key: String)

    class ThrottleCheck {
        companion object {
            fun isIntervalElapsed(store: TimestampStore, key: String, intervalSeconds: Int): Boolean {
                val lastSync = store.getTimestamp(key)
                val currentSeconds = ZonedDateTime.now().toEpochSecond()

                return (lastSync == 0.0 || (currentSeconds - lastSync) > intervalSeconds)
            }
        }
    }
}
