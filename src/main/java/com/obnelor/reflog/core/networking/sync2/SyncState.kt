package com.obnelor.reflog.core.networking.sync2

import android.content.Context
import android.content.SharedPreferences
import com.obnelor.reflog.ReflogApp

/**
 * Sync bookkeeping of this install: when each kind of item was last pulled, when the poll and the
 * full sync last ran. Kept in its own preferences file and wiped on sign-out.
 */
object SyncState {

    private class PreferencesTimestampStore(private val preferences: SharedPreferences) : TimestampStore {
        override fun getTimestamp(key: String): Double {
            return java.lang.Double.longBitsToDouble(preferences.getLong(key, 0L))
        }

        override fun setTimestamp(key: String, value: Double) {
            preferences.edit().putLong(key, java.lang.Double.doubleToRawLongBits(value)).apply()
        }

        override fun clearTimestamp(key: String) {
            preferences.edit().remove(key).apply()
        }
    }

    private val store: TimestampStore by lazy {
        PreferencesTimestampStore(ReflogApp.requireInstance().getSharedPreferences("sync_state", Context.MODE_PRIVATE))
    }

    fun timestamps(): TimestampStore = store

    /** The synced_at of the newest item of this kind already pulled. */
    fun lastPulled(type: String): Double = store.getTimestamp(type + "_pulled_at")

    fun setLastPulled(type: String, syncedAt: Double) {
        if (syncedAt > lastPulled(type)) {
            store.setTimestamp(type + "_pulled_at", syncedAt)
        }
    }

    fun clear() {
        ReflogApp.requireInstance().getSharedPreferences("sync_state", Context.MODE_PRIVATE).edit().clear().commit()
    }
}
