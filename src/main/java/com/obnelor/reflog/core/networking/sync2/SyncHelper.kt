package com.obnelor.reflog.core.networking.sync2

import com.obnelor.reflog.core.networking.NetworkClient
import com.obnelor.reflog.core.networking.SyncRequest
import com.obnelor.reflog.datetime.logDebug
import com.obnelor.reflog.features.user.UserSessionStore

/**
 * Entry point for screens that change synced items: requestSync() queues a background sync;
 * syncAll() (on the sync queue) pushes every kind of local change and then polls for the changes
 * of the user's other devices.
 */
class SyncHelper private constructor() {

    /** The helper handed to view models. */
    fun create(): SyncHelper = this

    fun requestSync() {
        NetworkClient.getInstance().enqueue(SyncRequest("local_change"))
    }

    /** Returns how many local changes the server took; 0 when signed out. */
    fun pushAll(): Int {
        if (!UserSessionStore.getInstance().isSignedIn()) {
            return 0
        }
        return ListSync.instance.push() + NoteSync.instance.push()
    }

    fun syncAll() {
        if (!UserSessionStore.getInstance().isSignedIn()) {
            return
        }
        val pushed = pushAll()
        val (polled, result) = UpdatesPoll.checkPollState()
        logDebug { "sync: pushed $pushed, polled $polled: $result" }
    }

    companion object {
        val instance: SyncHelper by lazy { SyncHelper() }
    }
}
